/*
 * Tests NeloLog, Transport and ThriftConnector against a LogServer on 127.0.0.1. Each test gets a
 * server on a free port and sends events through the API. Events arrive on another thread, so the
 * test polls the server until the expected count is there. The tests cover event fields, user,
 * type, source and custom messages, crash reports through the default uncaught-exception handler,
 * the default port, reconnecting after a drop or outage, version and key rules, and the wire
 * client's ERR and OK answers. Tests that replace the default handler restore the saved one in
 * finally, so later tests keep theirs.
 */
package com.nhncorp.nelo2.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.nhncorp.nelo2.stub.LogServer;
import com.nhncorp.nelo2.thrift.EventStatus;
import com.nhncorp.nelo2.thrift.ThriftNeloEvent;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * NeloLog is static state: every test starts with its own log server and a fresh init.
 */
@RunWith(RobolectricTestRunner.class)
public class NeloLogTest {

	private Context ctx;
	private LogServer server;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		// A device's active network has a type name; Robolectric's default one has none.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// Sets the hidden type-name field directly; sendsEvents later expects this network to be
		// reported as "Wi-Fi".
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		// Port 0 binds any free port, and getPort reports the one chosen.
		server = new LogServer(0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private boolean init(LogServer s) {
		// Maps to the fields checked later: "game" is projectName, "1.0.2" is projectVersion and
		// "user1" is UserId.
		return NeloLog.init(ctx, "127.0.0.1", s.getPort(), "game", "1.0.2", "user1");
	}

	/** Waits (at most 5 s) until the server holds n events. */
	private static List<LogServer.Event> await(LogServer s, int n) throws InterruptedException {
		// Tries 100 times at 50 ms, about 5 s in all, and stops early once n events are in. The
		// exact-count assertion also fails on extra events.
		for (int i = 0; i < 100 && s.getEvents().size() < n; i++) {
			Thread.sleep(50);
		}
		List<LogServer.Event> events = s.getEvents();
		assertEquals(n, events.size());
		return events;
	}

	/** Events reach the server with level, code, location, user and device fields. */
	@Test
	public void sendsEvents() throws Exception {
		assertTrue(init(server));
		NeloLog.error("E42", "boom", "Main.java:10");
		NeloLog.info("I1", "hello");
		NeloLog.warn("W0", "");
		List<LogServer.Event> events = await(server, 3);

		LogServer.Event e = events.get(0);
		assertEquals("game", e.projectName);
		assertEquals("1.0.2", e.projectVersion);
		assertEquals("boom", e.body);
		assertEquals("nelo2-log", e.logType);
		assertEquals("nelo2-android", e.logSource);
		assertTrue(e.host != null && !e.host.isEmpty());
		assertEquals("ERROR", e.fields.get("logLevel"));
		assertEquals("E42", e.fields.get("errorCode"));
		assertEquals("Main.java:10", e.fields.get("Location"));
		assertEquals("user1", e.fields.get("UserId"));
		assertEquals("Android " + Build.VERSION.RELEASE, e.fields.get("Platform"));
		assertEquals("Wi-Fi", e.fields.get("NetworkType"));
		assertEquals(Build.MODEL, e.fields.get("DeviceModel"));

		LogServer.Event i = events.get(1);
		assertEquals("hello", i.body);
		assertEquals("INFO", i.fields.get("logLevel"));
		assertEquals("I1", i.fields.get("errorCode"));
		// An event logged without a location carries no Location field.
		assertNull(i.fields.get("Location"));
		assertEquals("", events.get(2).body);

		// A leading '-' breaks the version rule, so this second init is refused.
		assertFalse(NeloLog.init(ctx, "127.0.0.1", server.getPort(), "game", "-1.0", "user1"));
	}

	/** User id, type, source and custom messages go into later events until removed. */
	@Test
	public void userTypeSourceAndCustomMessages() throws Exception {
		assertTrue(init(server));
		NeloLog.setUserID("u2");
		NeloLog.setLogType("t");
		NeloLog.setLogSource("s");
		NeloLog.putCustomMessage("reward-count_2", "330");
		// "body" is refused as a key, and "2count" is refused because it starts with a digit.
		// Hyphens, underscores and digits later in a key are kept.
		NeloLog.putCustomMessage("body", "x");
		NeloLog.putCustomMessage("2count", "x");
		NeloLog.warn("W1", "one");
		// Removal affects only later events; the first event still carries the key.
		NeloLog.removeCustomMessage("reward-count_2");
		NeloLog.putCustomMessage("k2", "v");
		NeloLog.warn("W2", "two");
		// Clearing drops the custom keys but keeps the user id set earlier.
		NeloLog.clearCustomMessage();
		NeloLog.warn("W3", "three");
		List<LogServer.Event> events = await(server, 3);

		LogServer.Event e = events.get(0);
		assertEquals("u2", e.fields.get("UserId"));
		assertEquals("t", e.logType);
		assertEquals("s", e.logSource);
		assertEquals("330", e.fields.get("reward-count_2"));
		assertFalse(e.fields.containsKey("body"));
		assertFalse(e.fields.containsKey("2count"));
		assertFalse(events.get(1).fields.containsKey("reward-count_2"));
		assertEquals("v", events.get(1).fields.get("k2"));
		assertFalse(events.get(2).fields.containsKey("k2"));
		assertEquals("u2", events.get(2).fields.get("UserId"));
	}

	/** An uncaught exception sends a FATAL CrashDump event and reaches the previous handler. */
	@Test
	public void crashReport() throws Exception {
		Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
		AtomicReference<Throwable> previous = new AtomicReference<Throwable>();
		// The recording handler is installed before init, so the handler that init installs must
		// pass the crash on to it.
		Thread.setDefaultUncaughtExceptionHandler((t, ex) -> previous.set(ex));
		try {
			assertTrue(init(server));
			final RuntimeException boom = new IllegalStateException("crash here", new RuntimeException("root"));
			// The exception goes uncaught, so the default handler runs on this thread. join waits
			// at most 5 s.
			Thread t = new Thread(() -> { throw boom; });
			t.start();
			t.join(5000);
			assertSame(boom, previous.get());

			LogServer.Event e = await(server, 1).get(0);
			assertEquals("CrashDump", e.logSource);
			assertEquals("FATAL", e.fields.get("logLevel"));
			String dump = e.fields.get("DmpData");
			assertTrue(dump.contains("MODEL: " + Build.MODEL));
			assertTrue(dump.contains("IllegalStateException: crash here"));
			// The dump holds the device model, the exception class and message, and stack frames
			// naming this test class.
			assertTrue(dump.contains("NeloLogTest"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(saved);
		}
	}

	/** A port of 0 falls back to the default 10006, for crash reports too. */
	@Test
	public void crashReportToDefaultPort() throws Exception {
		Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
		// Nothing else may be listening on 10006, or this server cannot bind.
		LogServer defaultPort = new LogServer(10006);
		try {
			Transport t = new Transport(ctx, "game", "1.0.2", "-", "127.0.0.1", 0, "u");
			// An empty dump is still sent, and the call answers true.
			assertTrue(t.sendCrashReport("FATAL", "loc", "reason", new byte[0]));
			assertEquals("CrashDump", await(defaultPort, 1).get(0).logSource);
		} finally {
			defaultPort.stop();
			Thread.setDefaultUncaughtExceptionHandler(saved);
		}
	}

	/** A dropped connection is not reused; a new port set on the transport takes effect. */
	@Test
	public void droppedConnectionAndNewPort() throws Exception {
		Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
		// With a backlog of 1, the thread below accepts a single connection and closes it at once,
		// so the first send meets a dead connection.
		ServerSocket dropper = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = dropper.getLocalPort();
		new Thread(() -> {
			try {
				dropper.accept().close();
			} catch (Exception ignored) {
			}
		}).start();
		LogServer same = null;
		try {
			Transport t = new Transport(ctx, "game", "1.0.2", "-", "127.0.0.1", port, "u");
			t.sendThriftEvent(t.getThriftNeloEvent("lost", "ERROR", "E1", null, 1L));
			dropper.close();
			// A server now listens on the same port. The event "kept" arrives only if the
			// transport opens a new connection instead of reusing the dropped one.
			same = new LogServer(port);
			t.sendThriftEvent(t.getThriftNeloEvent("kept", "ERROR", "E2", null, 2L));
			assertEquals("kept", await(same, 1).get(0).body);

			// A port changed on a live transport applies to the following sends.
			t.setReportServerPort(server.getPort());
			t.sendThriftEvent(t.getThriftNeloEvent("moved", "ERROR", "E3", null, 3L));
			assertEquals("moved", await(server, 1).get(0).body);
		} finally {
			dropper.close();
			if (same != null) {
				same.stop();
			}
			Thread.setDefaultUncaughtExceptionHandler(saved);
		}
	}

	/** Version rule: a leading letter or digit, then letters, digits and dots; a refused init installs nothing. */
	@Test
	public void versionCheck() {
		Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
		Thread.UncaughtExceptionHandler mine = (t, ex) -> { };
		Thread.setDefaultUncaughtExceptionHandler(mine);
		try {
			// The values break the rule with a leading dot, an underscore, a space, emptiness and
			// null, in that order.
			for (String bad : new String[] { ".1", "1_0", "1.0 beta", "", null }) {
				assertFalse(bad, NeloLog.init(ctx, "127.0.0.1", server.getPort(), "game", bad, "u"));
			}
			// Every refused init left the default handler untouched.
			assertSame(mine, Thread.getDefaultUncaughtExceptionHandler());
			// A trailing letter is allowed.
			assertTrue(NeloLog.init(ctx, "127.0.0.1", server.getPort(), "game", "1.2.0a", "u"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(saved);
		}
	}

	/** Custom keys: reserved names (any case) and malformed keys are refused; an empty value is sent as "-". */
	@Test
	public void customKeyCheck() throws Exception {
		assertTrue(init(server));
		// Reserved names are ignored in any case: "userid" does not replace UserId, and "LOGLEVEL"
		// does not replace logLevel.
		NeloLog.putCustomMessage("userid", "intruder");
		NeloLog.putCustomMessage("LOGLEVEL", "x");
		NeloLog.putCustomMessage("a b", "x");
		NeloLog.putCustomMessage("", "x");
		// A null value is also sent as "-".
		NeloLog.putCustomMessage("x9-_", null);
		NeloLog.debug("D", "d");
		LogServer.Event e = await(server, 1).get(0);
		assertEquals("user1", e.fields.get("UserId"));
		assertEquals("DEBUG", e.fields.get("logLevel"));
		assertFalse(e.fields.containsKey("a b"));
		assertEquals("-", e.fields.get("x9-_"));
	}

	/** Server down: the event is lost, the sender keeps going and reaches the server once it is up. */
	@Test
	public void serverDownThenUp() throws Exception {
		int port;
		// The socket only finds a free port and is closed at once, so nothing listens there when
		// init runs.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			port = free.getLocalPort();
		}
		assertTrue(NeloLog.init(ctx, "127.0.0.1", port, "game", "1.0.2", "user1"));
		NeloLog.error("E1", "lost");
		// Gives the sender time to fail on the first event. await then demands exactly one event,
		// so "lost" must not be delivered later.
		Thread.sleep(1000);
		LogServer late = new LogServer(port);
		try {
			NeloLog.error("E2", "after");
			assertEquals("after", await(late, 1).get(0).body);
		} finally {
			late.stop();
		}
	}

	/** The wire client: unset fields are not written (ERR for no body) and the status is read per call. */
	@Test
	public void errAnswerOnSameConnection() throws Exception {
		// Talks to the server directly, without Transport or NeloLog.
		ThriftConnector conn = new ThriftConnector("127.0.0.1", server.getPort(), StandardCharsets.UTF_8, 1000);
		try {
			ThriftNeloEvent event = new ThriftNeloEvent();
			event.setProjectName("game");
			// An event without a body is answered ERR, and the same connection stays usable for
			// the next call.
			assertEquals(EventStatus.ERR, conn.thriftClient.ackedAppend(event));
			event.setBody("b".getBytes(StandardCharsets.UTF_8));
			assertEquals(EventStatus.OK, conn.thriftClient.ackedAppend(event));
			// The server counted the bodiless event as refused and stored only the complete one.
			assertEquals(1, server.getRefused());
			assertEquals("b", await(server, 1).get(0).body);
		} finally {
			conn.dispose();
		}
	}
}
