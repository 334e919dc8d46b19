package com.ixrorio.hsp.util;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Device information sent to the game's server.
 */
public final class DeviceInfoUtil {

	private DeviceInfoUtil() {
	}

	/**
	 * A hashed device id, stable per device and app: the SHA-256 hex of ANDROID_ID and the package
	 * name. The flag is kept for the callers; both values give the same id.
	 */
	public static String getEncryptMacAddress(Context context, boolean encrypt) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// For example, ANDROID_ID "abc" in package "com.x" hashes "abc:com.x". The package name
		// gives each app its own id.
		String seed = (androidId == null ? "" : androidId) + ":" + context.getPackageName();
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : hash) {
				// %02x keeps leading zeros, so the 32 bytes always give 64 hex characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
