package com.nhncorp.nelo2.android;

import android.content.Context;
import android.text.TextUtils;

import com.nhncorp.nelo2.android.exception.Nelo2Exception;
import com.nhncorp.nelo2.thrift.ThriftNeloEvent;

/**
 * NELO2 Library
 *
 * This is Nelo2 client for Android.
 */
public class NeloLog {

	/** Send a NELO2 log as log level DEBUG.**/
	public static final String NELO_LL_DEBUG = "DEBUG";
	/** Send a NELO2 log as log level INFO.**/
	public static final String NELO_LL_INFO = "INFO";
	/** Send a NELO2 log as log level WARN.**/
	public static final String NELO_LL_WARN = "WARN";
	/** Send a NELO2 log as log level ERROR.**/
	public static final String NELO_LL_ERROR = "ERROR";
	/** Send a NELO2 log as log level FATAL.**/
	public static final String NELO_LL_FATAL = "FATAL";

	/**
	 * All public static methods route through this single eagerly created instance.
	 */
	private static NeloLog getInstance() { return defaultInstance; }
	private static NeloLog defaultInstance = new NeloLog();

	private Transport transport = null;
	private boolean isInitialized = false;
	private LogQueue logQueue = null;
	private LogSendThread logSendThread = null;
	/**
	 * Matched case-insensitively by checkCustomMessageKey; keys equal to any of these are
	 * rejected.
	 */
	private String [] reservedKeyword = { "body", "logSource", "logType", "host", "projectName", "projectVersion", "sendTime",
												"logLevel", "errorCode", "Location", "UserID" };

	/**
	 * Initialization of Nelo2
	 *
	 * @param context Context of application.
	 * @param reportServer Hostname or IP address of NELO2 server.
	 * @param serverPort Port number of NELO2 server.
	 * @param appName Name of application.
	 * @param logVer Version of application.
	 * @param userId User identifier.
	 *
	 * @return true if init success.
	 */
	public static boolean init(Context context, String reportServer, int serverPort, String appName, String logVer, String userId) {
		return getInstance().initInternal(context, reportServer, serverPort, appName, logVer, userId);
	}

	/**
	 * Initialization of Nelo2
	 *
	 * @param context Context of application.
	 * @param reportServer Hostname or IP address of NELO2 server.
	 * @param serverPort Port number of NELO2 server.
	 * @param appName Name of application.
	 * @param logVer Version of application.
	 *
	 * @return true if init success.
	 */
	public static boolean init(Context context, String reportServer, int serverPort, String appName, String logVer) {
		// Passes an empty user ID when none is given.
		return getInstance().initInternal(context, reportServer, serverPort, appName, logVer, "");
	}

	/**
	 * Internal Initialization of Nelo2
	 *
	 * @param context Context of application.
	 * @param reportServer Hostname or IP address of NELO2 server.
	 * @param serverPort Port number of NELO2 server.
	 * @param appName Name of application.
	 * @param logVer Version of application.
	 * @param userId User identifier.
	 *
	 * @return true if init success.
	 */
	private boolean initInternal(Context context, String reportServer, int serverPort, String appName, String logVer, String userId) {
		// Only a Nelo2Exception gives false; any other exception propagates to the caller and
		// isInitialized stays false.
		boolean result = true;

		try {
			String displayName = "-";

			// The display name is always "-" here.
			this.transport = new Transport(context, appName, logVer, displayName, reportServer, serverPort, userId);
			if (this.logSendThread == null) {
				this.logQueue = new LogQueue();
				this.logSendThread = new LogSendThread(this.logQueue, this.transport);
				// The send thread starts before isInitialized is set, so it is already consuming the
				// queue when calls are first accepted.
				this.logSendThread.start();
			} else {
				// A later init hands the running send thread the new transport instead of starting another.
				this.logSendThread.setTransport(this.transport);
			}

			// Set last, so a failure in any earlier step leaves the instance uninitialized.
			this.isInitialized = true;
		} catch (Nelo2Exception e) {
			result = false;
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Send to NELO2 Internally
	 *
	 * @param logLevel Log error level.
	 * @param errorCode Error code of application.
	 * @param bodyMessage Body of a NELO2 log.
	 * @param errorLocation Location of an error.
	 */
	private void sendInternal(String logLevel, String errorCode, String bodyMessage, String errorLocation) {
		try {
			initCheck();
			// The timestamp is taken now, at call time, not when the event is later sent.
			ThriftNeloEvent thriftNeloEvent = this.transport.getThriftNeloEvent(bodyMessage, logLevel, errorCode, errorLocation, System.currentTimeMillis());
			// The result of put is ignored; when the queue holds 500 events the log is silently
			// dropped.
			this.logQueue.put(thriftNeloEvent);
		} catch (Nelo2Exception e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set User ID of NELO2 log internally
	 * The user ID is automatically added to each NELO2 log.
	 *
	 * @param userID User identifer.
	 */
	private void setUserIDInternal(String userID) {
		try {
			initCheck();
			this.transport.setUserID(userID);
		} catch (Nelo2Exception e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set User ID of NELO2 log
	 * The user ID is automatically added to each NELO2 log.
	 *
	 * @param userID User identifier.
	 */
	public static void setUserID(String userID) {
		getInstance().setUserIDInternal(userID);
	}

	/**
	 * Set a log type to include log type in each NELO2 log.
	 *
	 * @param logType Set logType object.
	 */
	public static void setLogType(String logType) {
		getInstance().setLogTypeInternal(logType);
	}

	/**
	 * Set a log source to include log source in each NELO2 log.
	 *
	 * @param logSource Set logSource object.
	 */
	public static void setLogSource(String logSource) {
		getInstance().setLogSourceInternal(logSource);
	}

	private void setLogTypeInternal(String logType) {
		try {
			initCheck();
			this.transport.setLogType(logType);
		} catch (Nelo2Exception e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setLogSourceInternal(String logSource) {
		try {
			initCheck();
			this.transport.setLogSource(logSource);
		} catch (Nelo2Exception e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * <p>
	 * In NELO2 log, you can add custom message.
	 * </p>
	 *<pre>
	 * {@code
	 * NeloLog.putCustomMessage("rewardcount", "330");
	 * NeloLog.putCustomMessage("rewardcount1", "25");
	 * NeloLog.putCustomMessage("rewardcount2", "4");
	 * NeloLog.putCustomMessage("rewardcount3", "2");
	 * }
	 *</pre>
	 *
	 * @param key key of custom message.
	 * @param value value of custom message.
	 */
	public static void putCustomMessage(String key, String value) {
		getInstance().putCustomMessageInternal(key, value);
	}

	/**
	 * Remove all custom message from NeloLog
	 */
	public static void clearCustomMessage() {
		getInstance().clearCustomMessageInternal();
	}

	/**
	 * Remove custom message from NeloLog
	 *
	 * @param key key of custom message.
	 */
	public static void removeCustomMessage(String key) {
		getInstance().removeCustomMessageInternal(key);
	}

	/**
	 * Internal implementation of removing a custom message from NeloLog
	 *
	 * @param key key of custom message.
	 */
	private void removeCustomMessageInternal(String key) {
		try {
			this.initCheck();
			this.transport.removeCustomMessageInternal(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Internal implementation of removing all custom message from NeloLog
	 */
	private void clearCustomMessageInternal() {
		try {
			this.initCheck();
			this.transport.clearCustomMessage();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Implemented put custom message into NeloLog;
	 *
	 * Reserved keywords can conflict within the NELO system,
	 * so a key matching one of them will not be stored.
	 *
	 * @param key key of custom message.
	 * @param value value of custom message.
	 */
	private void putCustomMessageInternal(String key, String value) {
		// Invalid or reserved keys are dropped before the init check, so nothing is printed for
		// them.
		if (!this.checkCustomMessageKey(key)) return;

		try {
			this.initCheck();
			this.transport.putCustomMessage(key, value);
		} catch (Nelo2Exception e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * initialization Check.
	 */
	private void initCheck() {
		if (!this.isInitialized) {
			// Callers rely on this being caught by their generic Exception handler rather than
			// reaching the app.
			throw new RuntimeException("Nelo2Log: NeloLog is uninitialized!");
		}
	}

	/**
     * Send a NELO2 log using the default instance.
     *
     * @param logLevel Log error level.
     * @param errorCode Error code of application.
     * @param bodyMessage Body of a NELO2 log.
     * @param errorLocation Location of an error.
     */
	private static void send(String logLevel, String errorCode, String bodyMessage, String errorLocation) {
		NeloLog neloLog = NeloLog.getInstance();
		neloLog.sendInternal(logLevel, errorCode, bodyMessage, errorLocation);
	}

	/**
     * Send a debug message.
     *
     * @param errorCode Error code of application.
     * @param bodyMessage Body of a NELO2 log.
     * @param errorLocation Location of an error.
     */
	public static void debug(String errorCode, String bodyMessage, String errorLocation) {
		NeloLog.send(NELO_LL_DEBUG, errorCode, bodyMessage, errorLocation);
	}

	/**
     * Send a debug message.<br/>
     * You will not be able to know the error location information.
     *
     * @param errorCode Error code of application.
     * @param bodyMessage Body of a NELO2 log.
     */
	public static void debug(String errorCode, String bodyMessage) {
		// A null location is passed through to the transport for the two-argument variants.
		NeloLog.send(NELO_LL_DEBUG, errorCode, bodyMessage, null);
	}

	/**
     * Send a info message.
     *
     * @param errorCode Error code of application.
     * @param bodyMessage Body of a NELO2 log.
     * @param errorLocation Location of an error.
     */
	public static void info(String errorCode, String bodyMessage, String errorLocation) {
		NeloLog.send(NELO_LL_INFO, errorCode, bodyMessage, errorLocation);
	}

	/**
     * Send a info message.<br/>
     * You will not be able to know the error location information.
     *
     * @param errorCode Error code of application.
     * @param bodyMessage Body of a NELO2 log.
     */
	public static void info(String errorCode, String bodyMessage) {
		NeloLog.send(NELO_LL_INFO, errorCode, bodyMessage, null);
	}

	/**
     * Send a warning message.
     *
     * @param errorCode Error code of application.
     * @param bodyMessage Body of a NELO2 log.
     * @param errorLocation Location of an error.
     */
	public static void warn(String errorCode, String bodyMessage, String errorLocation) {
		NeloLog.send(NELO_LL_WARN, errorCode, bodyMessage, errorLocation);
	}

	/**
     * Send a warning message.<br/>
     * You will not be able to know the error location information.
     *
     * @param errorCode Error code of application.
     * @param bodyMessage Body of a NELO2 log.
     */
	public static void warn(String errorCode, String bodyMessage) {
		NeloLog.send(NELO_LL_WARN, errorCode, bodyMessage, null);
	}

	/**
     * Send a error message.
     *
     * @param errorCode Error code of application.
     * @param bodyMessage Body of a NELO2 log.
     * @param errorLocation Location of an error.
     */
	public static void error(String errorCode, String bodyMessage, String errorLocation) {
		NeloLog.send(NELO_LL_ERROR, errorCode, bodyMessage, errorLocation);
	}

	/**
     * Send a error message.<br/>
     * You will not be able to know the error location information.
     *
     * @param errorCode Error code of application.
     * @param bodyMessage Body of a NELO2 log.
     */
	public static void error(String errorCode, String bodyMessage) {
		NeloLog.send(NELO_LL_ERROR, errorCode, bodyMessage, null);
	}

	/**
     * Send a fatal message.
     *
     * @param errorCode Error code of application.
     * @param bodyMessage Body of a NELO2 log.
     * @param errorLocation Location of an error.
     */
	public static void fatal(String errorCode, String bodyMessage, String errorLocation) {
		NeloLog.send(NELO_LL_FATAL, errorCode, bodyMessage, errorLocation);
	}

	/**
     * Send a fatal message.<br/>
     * You will not be able to know the error location information.
     *
     * @param errorCode Error code of application.
     * @param bodyMessage Body of a NELO2 log.
     */
	public static void fatal(String errorCode, String bodyMessage) {
		NeloLog.send(NELO_LL_FATAL, errorCode, bodyMessage, null);
	}

	/**
	 * Check if the keyword is duplicated with the reserved keyword.
	 *
	 * @return true if key is not reserved and has a valid form.
	 */
	private boolean checkCustomMessageKey(String key) {
		boolean result = false;

		// Null or empty keys are rejected.
		if (!TextUtils.isEmpty(key)) {
			for (String r: reservedKeyword) {
				if (key.equalsIgnoreCase(r)) {
					return result;
				}
			}

			// Requires a leading letter, then letters, digits, '-' or '_'; for example
			// "reward-count_2" passes, "2count" and "a b" do not.
			String pattern = "[\\p{Alpha}]+[\\p{Alnum}-_]*";
			result = key.matches(pattern);
		}

		return result;
	}
}
