package com.ixrorio.hsp.cgp.processor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Downloads promotion images through a file cache in the app's cache directory. A cached file is named from the game
 * number, the prefix and a digest of the URL, since two images may share a prefix.
 */
public final class ImageDownloadUtil {
	private static final String TAG = "ImageDownloadUtil";
	private static final String CACHE_DIR = "hsp_cgp_images";
	private static final int TIMEOUT_MS = 5000;

	/** Results of the last call, as {@link #getResult()} tells them. */
	public static final String RESULT_CACHED = "cached";
	public static final String RESULT_DOWNLOADED = "downloaded";
	public static final String RESULT_FAILED = "failed";

	/**
	 * Shared by every call and volatile, so any thread reads the status the most recently finished
	 * call wrote.
	 */
	private static volatile String result = RESULT_FAILED;

	private ImageDownloadUtil() {
	}

	/** How the last download went: {@link #RESULT_CACHED}, {@link #RESULT_DOWNLOADED} or {@link #RESULT_FAILED}. */
	public static String getResult() {
		return result;
	}

	/**
	 * The image at that URL, from the cache when present, else downloaded (and cached); null when it cannot be had.
	 */
	public static Bitmap downloadImageSupportedFileCache(String url, int gameNo, String prefix) {
		try {
			File dir = new File(ResourceUtil.getContext().getCacheDir(), CACHE_DIR);
			// The name is gameNo, prefix and 40 hex digits of SHA-1, e.g. game 12, prefix "btn"
			// gives "12_btn_" plus 40 digits.
			File file = new File(dir, gameNo + "_" + prefix + "_" + digest(url));
			if (file.isFile()) {
				Bitmap cached = BitmapFactory.decodeFile(file.getPath());
				if (cached != null) {
					result = RESULT_CACHED;
					return cached;
				}
				// A cached file that no longer decodes is dropped, so the download below writes a
				// fresh one.
				file.delete();
			}
			byte[] data = download(url);
			// A non-200 answer (null) and bytes that are not an image both end here, and nothing
			// is cached.
			Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap == null) {
				result = RESULT_FAILED;
				return null;
			}
			// The return value is ignored; if the directory still cannot be made, the stream below
			// throws.
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				// The downloaded bytes are cached as they came, not re-encoded from the bitmap.
				out.write(data);
			} finally {
				out.close();
			}
			result = RESULT_DOWNLOADED;
			return bitmap;
		} catch (Exception e) {
			Log.e(TAG, "Fail to download the image " + url, e);
			result = RESULT_FAILED;
			return null;
		}
	}

	/** The body of a 200 answer, else null. */
	private static byte[] download(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		try {
			// Any status other than 200 gives null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "Image " + url + " answered " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			for (int n; (n = in.read(chunk)) > 0;) {
				buf.write(chunk, 0, n);
			}
			in.close();
			return buf.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	private static String digest(String url) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-1").digest(url.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte b : hash) {
			// %02x formats a byte as its unsigned value in two lowercase digits, e.g. -1 gives
			// "ff".
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
