package com.nhncorp.nelo2.android;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.nhncorp.nelo2.android.exception.Nelo2Exception;
import com.nhncorp.nelo2.android.util.AndroidUtil;
import com.nhncorp.nelo2.android.util.NetworkUtil;
import com.nhncorp.nelo2.thrift.ThriftNeloEvent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.HashMap;

/**
 * NELO2 SDK transport: builds log events and sends them to the report server.
 */
public class Transport {

	/**
	 * Default Character Encoding <br>
	 * (UTF-8)
	 */
	private static final String DEFAULT_CHARSET						= "UTF-8";
	private static final String DEFAULT_SERVER_ADDRESS				= "10.98.213.73";

	public static final int CHUNK_SIZE								= 32768;

	public static final String NELO_LL_INFO							= "INFO";
	public static final String NELO_LL_DEBUG						= "DEBUG";
	public static final String NELO_LL_WARN							= "WARN";
	public static final String NELO_LL_ERROR						= "ERROR";
	public static final String NELO_LL_FATAL						= "FATAL";


	private NeloHandle handle = new NeloHandle();
	
	private CrashHandler crashHandler = null;
	private Thread.UncaughtExceptionHandler defaultCrashHandler = null;

	private volatile ThriftConnectorFactory connectorFactory = null;

	/**
	 * Server Port, Default is 10006
	 */
	private int port			= 10006;
	
	/**
	 * Timeout, Default is 1 sec
	 */
	private long timeout 		= 1000;

	/**
	 * Server Connection Protocol
	 */
	private String protocol		= "tcp";
	
	private boolean debug = false;

	/**
	 * String Encoding Character Set
	 */
	private String charsetName = DEFAULT_CHARSET;
	
	public Transport(Context context, String projectName, String projectVersion, String applicationDisplayName,
			String reportServerAddr, int reportServerPort, String userID
			) throws Nelo2Exception {

		// Rejects the version before any state is set, so a bad version leaves no crash handler
		// installed.
		versionStringCheck(projectVersion);
		this.handle.projectName = projectName;
		this.handle.projectVersion = projectVersion;
		this.handle.appDisplayName = applicationDisplayName;
		this.handle.reportServer = reportServerAddr;
		this.handle.reportPort = reportServerPort;
		this.handle.userId = userID;
		this.handle.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		this.handle.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		this.handle.connectivityManager = (ConnectivityManager) 
				context.getSystemService(Context.CONNECTIVITY_SERVICE);

		initConnectorFactory(reportServerAddr, reportServerPort);
		// Installs this instance as the process-wide default uncaught exception handler on every
		// construction.
		enableCrashReport();
	}

	/**
	 * Create ThriftConnectFactory for Thrift once, then reuse this object.
	 *
	 * @param reportServerAddr
	 * @param reportServerPort
	 */
	private void initConnectorFactory(String reportServerAddr, int reportServerPort) {
		// Synchronized so concurrent first sends create only one factory.
		synchronized (this) {
			if(connectorFactory == null) {
				String host = DEFAULT_SERVER_ADDRESS;
				int port = this.port;

				// An empty address falls back to the built-in default host and a non-positive port
				// to the field default, 10006.
				if(reportServerAddr != null && reportServerAddr.length() > 0) {
					host = reportServerAddr;
				}

				if(reportServerPort > 0) {
					port = reportServerPort;
				}
				// The handle keeps what the factory uses, so crash reports pass handleCheck with the defaults.
				handle.reportServer = host;
				handle.reportPort = port;

				connectorFactory = new ThriftConnectorFactory(
						host,
						port,
						Charset.forName(DEFAULT_CHARSET),
						timeout,
						protocol
				);
				// The debug flag is copied at creation, so later changes to it are not seen by the
				// factory.
				connectorFactory.setDebug(this.debug);
			}
		}
	}
	
	
	public void sendThriftEvent(ThriftNeloEvent logData){
		
		ThriftConnector conn = null;
		
		try {
			if(logData == null) {
				throw new Nelo2Exception("Log Information is null.");
			}

			// Lazily builds the factory if the constructor did not; initConnectorFactory itself
			// does nothing once a factory exists.
			if(connectorFactory == null) {
				initConnectorFactory(handle.reportServer, handle.reportPort);
			}

			if(connectorFactory == null) {
				throw new Nelo2Exception("connectorFactory is null");
			}

			if(handle.projectName == null || handle.projectVersion == null) {
				throw new Nelo2Exception("Project Information is null");
			}
			
			// The setters of address, port and timeout rebuild the factory, so it holds the current ones.
			conn = connectorFactory.getConnector();

			if(conn != null) {
				// Project name and version are set again here, overriding whatever the event
				// carried.
				logData.setProjectName(handle.projectName);
				logData.setProjectVersion(handle.projectVersion);
				
				conn.sendMessage(logData);
			}
			
		}catch(Nelo2Exception ne) {
			// Validation failures are printed only in debug mode; other exceptions are always
			// printed.
			if(this.debug) {
				System.out.println("[NELO2] error occurred..");
				ne.printStackTrace();
			}
		}catch(Exception e) {
			System.out.println("[Error] error occurred..");
			e.printStackTrace();
		}finally {
			// The connector is closed on every path once obtained, including after a send failure.
			if(conn != null) {
				conn.close();
			}
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		// Removes our handler at collection time only if it is still the process default.
		enableCrashReport(false);
		super.finalize();
	}
	
	/**
	 * It's a handy method for setting the hostname or IP of the report server.
	 * If it's called with invalid data, it leads to Nelo2Exception.
	 *
	 * @param serverAddress
	 * @return Always true
	 * @throws Nelo2Exception
	 */
	
	public boolean setReportServerAddress(String serverAddress)
			throws Nelo2Exception {
		if(serverAddress == null || serverAddress.length() == 0) {
			throw new Nelo2Exception("Report server address is invalid");
		}

		this.handle.reportServer = serverAddress;
		resetConnectorFactory();
		return true;
	}

	/**
	 * It's a handy method for getting the hostname or IP of the report server.
	 *
	 * @return the hostname or IP of the report server
	 */

	public String getReportServerAddress() {
		return this.handle.reportServer;
	}
	
	/**
	 * It's a handy method for setting the port of the report server.
	 * If it's called with invalid data, it leads to Nelo2Exception.
	 *
	 * @param serverPort
	 * @return Always true
	 * @throws Nelo2Exception
	 */
	
	public boolean setReportServerPort(int serverPort)
			throws Nelo2Exception {
		// Accepts only valid TCP ports, 1 to 65535.
		if(serverPort <= 0 || serverPort > 65535) {
			throw new Nelo2Exception("Report server port is invalid");
		}

		this.handle.reportPort = serverPort;
		resetConnectorFactory();
		return true;
	}

	/**
	 * It's a handy method for getting the port of the report server.
	 *
	 * @return the port of the report server.
	 */

	public int getReportServerPort() {
		return this.handle.reportPort;
	}

	/**
	 * It's a handy method for setting the unique id of the client/user.
	 * If it's called with invalid data, it leads to Nelo2Exception.
	 *
	 * @param userID
	 * @return Always true
	 * @throws Nelo2Exception
	 */
	
	public boolean setUserID(String userID)
			throws Nelo2Exception {
		if(userID == null || userID.length() == 0) {
			throw new Nelo2Exception("User id is invalid");
		}

		this.handle.userId = userID;
		return true;
	}

	/**
	 * It's a handy method for getting the unique id of the client/user.
	 *
	 * @return the unique id of the client/user
	 */

	public String getUserID() {
		return this.handle.userId;
	}
	
	/**
	 * It's a handy method for setting the valid timeout value for sending data to report server by TCP
	 * If it's called with invalid data, it leads to Nelo2Exception.
	 *
	 * @param timeOut
	 * @return Always true
	 * @throws Nelo2Exception
	 */
	
	public boolean setTimeout(int timeOut)
			throws Nelo2Exception {
		// Zero is accepted; only negative timeouts are rejected. The factory is rebuilt with it.
		if(timeOut < 0) {
			throw new Nelo2Exception("Timeout is invalid");
		}

		this.handle.timeOut = timeOut;
		this.timeout = timeOut;
		resetConnectorFactory();
		return true;
	}

	/**
	 * Replaces the factory with one for the handle's current host and port and the current timeout.
	 */
	private synchronized void resetConnectorFactory() {
		connectorFactory = null;
		initConnectorFactory(handle.reportServer, handle.reportPort);
	}

	/**
	 * It's a handy method for getting a new valid timeout value that is used for sending data to report server by TCP.
	 *
	 * @return a new valid timeout value that is used for sending data to report server by TCP
	 */

	public int getTimeout() {
		return this.handle.timeOut;
	}
	
	
	/**
	 * Crash Handler Control Method. <br>
	 * if 'true', Set DefaultUncaughtExceptionhandler<br>
	 * if 'false', Reset DefaultUncaughtExceptionhandler
	 *
	 * @param enable
	 */
	public void enableCrashReport(boolean enable) {
		if(enable) {
			startCrashHandler();
		} else {
			stopCrashHandler();
		}
	}
	
	public void enableCrashReport()
	{
		startCrashHandler();
	}
	
	public NeloHandle getNeloHandle() {
		return this.handle;
	}
	
	private boolean startCrashHandler() {
		boolean result = false;
		
		if(crashHandler == null) {
			Thread.UncaughtExceptionHandler handler 
				= Thread.getDefaultUncaughtExceptionHandler();
			
			// If a CrashHandler is already the process default, none is installed and the previous
			// handler is not captured, so this Transport will not chain to it.
			if(!(handler instanceof CrashHandler)) {
				crashHandler = new CrashHandler(this);
				// The previous default is saved before replacing it so handleCrash can pass the
				// exception on and stopCrashHandler can restore it.
				defaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
				Thread.setDefaultUncaughtExceptionHandler(crashHandler);
				result = true;
			}
		}
		
		return result;
	}
	
	private boolean stopCrashHandler() {
		boolean result = false;

		// Only restores the saved handler while ours is still the default; if something replaced
		// it later, that newer handler is left in place.
		if(crashHandler != null 
				&& crashHandler == Thread.getDefaultUncaughtExceptionHandler()) {
			Thread.setDefaultUncaughtExceptionHandler(defaultCrashHandler);
			
			crashHandler = null;
			result = true;
		}
		
		return result;
	}
	
	
	boolean sendCrashReport(String logLevel, String location, 
			String crashReason, byte[] dmpData) throws Nelo2Exception, IOException {
		boolean result = true;

		handleCheck();
		
		long currentTime = System.currentTimeMillis();
		
		// The crash reason is passed as both the message body and the error code, so the event
		// carries it twice.
		ThriftNeloEvent thriftNeloEvent = getThriftNeloEvent(crashReason, logLevel, crashReason, location, currentTime);
		
		// The dump is attached raw, not run through toMessage or toByteBuffer; a null dmpData is
		// wrapped before any send is attempted.
		thriftNeloEvent.putToFields("DmpData", ByteBuffer.wrap(dmpData));
		thriftNeloEvent.setLogSource("CrashDump");
		// sendThriftEvent catches its own failures, so this method still returns true when the
		// send fails.
		sendThriftEvent(thriftNeloEvent);

		return result;
	}
	
	/**
	 * Passes the crash on to whichever handler was the default before ours; with none saved the
	 * exception goes no further here.
	 */
	void handleCrash(Thread thread, Throwable ex) {
		if(defaultCrashHandler != null) {
			defaultCrashHandler.uncaughtException(thread, ex);
		}
	}
	
	private void handleCheck() throws Nelo2Exception {
		if(TextUtils.isEmpty(handle.reportServer)) {
			throw new Nelo2Exception("Report Server address is invalid");
		}
		if(handle.reportPort <= 0) {
			throw new Nelo2Exception("Report Server port is invalid");
		}
		if(TextUtils.isEmpty(handle.projectName)) {
			throw new Nelo2Exception("Application id is invalid");
		}
		if(handle.timeOut < 0) {
			throw new Nelo2Exception("Timeout is negative");
		}
		// A missing user id is replaced with "-" so crash reports always carry one.
		if(TextUtils.isEmpty(handle.userId)) {
			handle.userId = "-";
		}
	}

	/**
	 * Method for Version Filtering. <br/>
	 *
	 * @param version
	 * @throws Nelo2Exception
	 */
	private void versionStringCheck(String version) throws Nelo2Exception {
		char chr;

		// Versions must start with a letter or digit and contain only ASCII letters, digits and
		// dots, e.g. "1.2.0a" passes, "-1.0" and "1_0" fail.
		if(TextUtils.isEmpty(version)) {
			throw new Nelo2Exception("Version string is invalid.");
		}

		chr = version.charAt(0);
		if(!isAlNum(chr)) {
			throw new Nelo2Exception("Version string is invalid.");
		}

		for(int idx=1; idx<version.length(); idx++) {
			chr = version.charAt(idx);
			if(chr != '.' && !isAlNum(chr)) {
				throw new Nelo2Exception("Version string is invalid.");
			}
		}
	}
	
	private boolean isAlNum(char chr) {
		return ((chr >= '0' && chr <= '9') ||
			(chr >= 'a' && chr <= 'z') ||
				(chr >= 'A' && chr <= 'Z'));
	}
	
	/**
	 * This method for setting the log type for specifying log match settings.
	 * If it's called with invalid data, it leads to Nelo2Exception.
	 *
	 * @param logType
	 * @return Always true
	 * @throws Nelo2Exception
	 */
	public boolean setLogType(String logType) throws Nelo2Exception {
		if(logType == null || logType.length() == 0) {
			throw new Nelo2Exception("Log Type  is invalid");
		}

		this.handle.logType = logType;
		return true;
	}
	
	public String getLogSource() {
		// Falls back to "nelo2-android" when no source was set.
		return TextUtils.isEmpty(this.handle.logSource) ? "nelo2-android" : this.handle.logSource;
	}
	
	/**
	 * set Log Source.<br>
	 * replaces the existing log source.<br>
	 * if new value is null or empty, Nelo2Exception is thrown.
	 * @param logSource
	 * @return Always true
	 * @throws Nelo2Exception 
	 */
	public boolean setLogSource(String logSource) throws Nelo2Exception {
		if(logSource == null || logSource.length() ==0) {
			throw new Nelo2Exception("Log Source  is invalid");
		}
		this.handle.logSource = logSource;
		return true;
	}
	
	public String getLogType() {
		// Falls back to "nelo2-log" when no type was set.
		return TextUtils.isEmpty(this.handle.logType) ? "nelo2-log" : this.handle.logType;
	}
	
	/**
	 * Set CustomMessage Key/Value Pair.
	 *
	 * @param key
	 * @param value
	 * @return Always true
	 * @throws Nelo2Exception
	 */
	public boolean putCustomMessage(String key, String value)
			throws Nelo2Exception {
		if(TextUtils.isEmpty(key)) {
			throw new Nelo2Exception("CustomMessage Key is invalid");
		}

		if(this.handle.customMessage == null) {
			this.handle.customMessage = new HashMap<String, String>();
		}
		
		// A null value is stored; it is sent later as "-".
		this.handle.customMessage.put(key, value);

		return true;
	}

	public HashMap<String,String> getCustomMessage() {
		// Returns the live map, not a copy, so caller changes affect future events.
		return this.handle.customMessage;
	}

	public void clearCustomMessage() {
		if(this.handle.customMessage != null) {
			this.handle.customMessage.clear();
		}
	}

	public void removeCustomMessageInternal(String customMessageKey) {
		if(this.handle.customMessage != null) {
			this.handle.customMessage.remove(customMessageKey);
		}
	}

	
	public ThriftNeloEvent getThriftNeloEvent() throws Nelo2Exception {
		return null;
	}
	
	public ThriftNeloEvent getThriftNeloEvent(String message, String logLevel, String errorCode, 
			String location, long currentTime) throws Nelo2Exception {
		if(this.handle == null) {
			throw new Nelo2Exception("[Init Error]", " Nelo Handle ERROR");
		}
		
		ThriftNeloEvent thriftNeloEvent = new ThriftNeloEvent();

		thriftNeloEvent.setProjectName(toMessage(handle.projectName));
		thriftNeloEvent.setProjectVersion(toMessage(handle.projectVersion));
		thriftNeloEvent.setLogType(toMessage(getLogType()));
		thriftNeloEvent.setLogSource(toMessage(getLogSource()));
		thriftNeloEvent.setHost(toMessage(NetworkUtil.getCurrentNetworkIPAddress(handle.connectivityManager)));
		// toMessage returns null for an empty message, which is sent as an empty body.
		thriftNeloEvent.setBody(TextUtils.isEmpty(message) ? new byte[0] : toMessage(message).getBytes());
		thriftNeloEvent.setSendTime(currentTime);

		setField(thriftNeloEvent, "logLevel", logLevel);

		if(!TextUtils.isEmpty(errorCode)) {
			setField(thriftNeloEvent, "errorCode", errorCode);
		}

		//Set User ID
		setField(thriftNeloEvent, "UserId", getUserID());

		setField(thriftNeloEvent, "Location", location);

		//Device and network information
		setField(thriftNeloEvent, "Platform", "Android " + Build.VERSION.RELEASE);
		// Needs the TelephonyManager fetched in the constructor; a null service makes this call
		// throw.
		setField(thriftNeloEvent, "Carrier", handle.telephonyManager.getNetworkOperatorName());
		setField(thriftNeloEvent, "NetworkType", NetworkUtil.getCurrentNetwork(handle.connectivityManager));
		setField(thriftNeloEvent, "DeviceModel", Build.MODEL);

		setField(thriftNeloEvent, "CountryCode", AndroidUtil.getCountry(handle.telephonyManager));

		if(handle.customMessage != null) {
			for(String key : handle.customMessage.keySet()) {
				setCustomMessage(thriftNeloEvent, key, handle.customMessage.get(key));
			}
		}

		return thriftNeloEvent;
	}
	
	private void setCustomMessage(ThriftNeloEvent thriftNeloEvent, String key, String value) {
		if(!TextUtils.isEmpty(key)) {
			// An empty custom value is sent as "-" so the key still appears in the event.
			if(TextUtils.isEmpty(value)) {
				value = "-";
			}
			
			thriftNeloEvent.putToFields(key, toByteBuffer(toMessage(value)));
		}
	}
	
	private String toMessage(String value) {
		return toMessage(value, false); 
	}
	
	private String toMessage(String value, boolean isUrlEncode) {
		// Empty or null input yields null, so setters given a null value leave that event field
		// unset.
		if(TextUtils.isEmpty(value)) {
			return null;
		}

		String str = value;

		// Re-decodes the charsetName bytes as UTF-8 only when charsetName is not UTF-8; with the
		// UTF-8 default this step is skipped.
		if(!"UTF-8".equalsIgnoreCase(Charset.forName(charsetName).name())) {
			try {
				str = new String(str.getBytes(charsetName), "UTF-8");
			}catch(UnsupportedEncodingException e) {
				System.err.println(e.getMessage());
			}
		}

		// if encode is needed
		if(isUrlEncode) {
			try{
				str = URLEncoder.encode(str, "UTF-8");
			}catch(UnsupportedEncodingException ux) {
				System.err.println(ux.getMessage());
			}
		}

		return str;
	}
	
	private ByteBuffer toByteBuffer(String value) {
		ByteBuffer result = null;

		try {
			Charset charset = Charset.forName(DEFAULT_CHARSET); 
			CharsetEncoder encoder = charset.newEncoder();
			// Returns null if encoding fails; that null is then stored as the field value.
			result = encoder.encode(CharBuffer.wrap(value));
		} catch(CharacterCodingException e) {
			e.printStackTrace(); 
		}catch(Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}
	
	public void setField(ThriftNeloEvent event, String key, String value) {
		// Empty values are dropped rather than stored, unlike custom messages, which store "-".
		if(!TextUtils.isEmpty(value)) {
			event.putToFields(key, toByteBuffer(toMessage(value)));
		}
	}
	
	
}
