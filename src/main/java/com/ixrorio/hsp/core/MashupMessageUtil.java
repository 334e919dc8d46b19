package com.ixrorio.hsp.core;

import android.content.Context;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.xdr.hsp13.request.HSPHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The client of the game's server. A request is its message in XDR (see {@link XdrCodec}), POSTed
 * to the settings' {@code hsp.serverUrl} plus "/" and the message's simple class name; the answer's
 * body is the answer message in XDR.
 */
public final class MashupMessageUtil {

	private static final String TAG = "MashupMessageUtil";

	/** Domain of the results this class hands out. */
	public static final String DOMAIN = "HSPMashup";

	/** Code of the failed result for a request that got no answer (network failure or HTTP error). */
	public static final int NETWORK_ERROR = -1;

	/**
	 * Connecting may take 5 s; each read of the answer waits at most 10 s.
	 */
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 10000;

	/**
	 * Numbers start at 1 and never repeat within the process.
	 */
	private static final AtomicLong txNo = new AtomicLong();

	/**
	 * Daemon threads keep pending requests from holding the process alive; a new thread is made
	 * whenever no idle one is free.
	 */
	private static final ExecutorService worker = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "HSPMashup");
		t.setDaemon(true);
		return t;
	});

	private MashupMessageUtil() {
	}

	/** Fills the request header with the game number, the logged-in member and a new transaction number. */
	public static void makeHeader(HSPHeader header) {
		header.gameNo = HSPCore.getInstance().getGameNo();
		header.memberNo = HSPCore.getInstance().getMemberNo();
		header.txNo = txNo.incrementAndGet();
	}

	/**
	 * Sends the message and returns at once. The message is encoded now, so later changes to it are
	 * not sent. The handler gets the answer's bytes on a worker thread, or on the UI thread for an
	 * {@link HSPUiResHandler}; never on the calling thread.
	 */
	public static void request(Object msg, final HSPResHandler handler) {
		// Taken on the calling thread, before the worker runs.
		final Context context = ResourceUtil.getContext();
		// With serverUrl S, a message of class LoginRequest is posted to S + "/LoginRequest"; a
		// nested class gives only its own simple name.
		final String url = ResourceUtil.getString("hsp.serverUrl") + "/" + msg.getClass().getSimpleName();
		final byte[] body;
		try {
			body = XdrCodec.encode(msg);
		} catch (IOException e) {
			Log.e(TAG, "Cannot encode " + msg.getClass().getName(), e);
			// An encode failure is also delivered from the worker, so the handler never runs on
			// the caller's thread.
			worker.execute(() -> deliver(handler, context,
					HSPResult.getResult(DOMAIN, NETWORK_ERROR, "Cannot encode: " + e.getMessage()), null));
			return;
		}
		worker.execute(() -> {
			HSPResult result;
			byte[] answer = null;
			try {
				answer = post(url, body);
				// Success means only that HTTP 200 came back; the body is not checked here.
				result = HSPResult.getSuccessResult(DOMAIN);
			} catch (IOException e) {
				Log.e(TAG, "Request failed: " + url, e);
				result = HSPResult.getResult(DOMAIN, NETWORK_ERROR, "Request failed: " + e.getMessage());
			}
			deliver(handler, context, result, answer);
		});
	}

	/** Decodes the answer into the message's fields; null (or undecodable) bytes leave them at their defaults. */
	public static void load(Object msg, byte[] data) {
		// A failed request hands over null bytes, and the message keeps its values.
		if (data == null) {
			return;
		}
		try {
			XdrCodec.decode(msg, data);
		} catch (IOException e) {
			// Fields are set in name order, so a failure part way leaves those read so far set;
			// with leftover bytes every field is already set.
			Log.e(TAG, "Cannot decode " + msg.getClass().getName(), e);
		}
	}

	private static void deliver(final HSPResHandler handler, final Object context, final HSPResult result, final byte[] data) {
		if (handler instanceof HSPUiResHandler) {
			// The result and bytes are handed over as they are; the handler runs later on the UI
			// thread.
			UiThreadUtil.runOnUiThread(() -> handler.onReceive(context, result, data));
		} else {
			handler.onReceive(context, result, data);
		}
	}

	private static byte[] post(String url, byte[] body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			// Sends a Content-Length and streams the body without the connection buffering it.
			conn.setFixedLengthStreamingMode(body.length);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body);
			}
			int status = conn.getResponseCode();
			// A non-200 status becomes an IOException, so request() reports NETWORK_ERROR with no
			// bytes.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status);
			}
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0; ) {
					bytes.write(buf, 0, n);
				}
				return bytes.toByteArray();
			}
		} finally {
			// Runs on every path, including a failed write or a non-200 status.
			conn.disconnect();
		}
	}
}
