/*
 * Builds a multi-line text report for crash reports. It covers build properties, Java heap use,
 * system-wide memory from ActivityManager, and per-process memory from Debug. Each line is printed
 * into a byte buffer, and the collected text is returned.
 */
package com.nhncorp.nelo2.android;

import android.app.ActivityManager;
import android.os.Build;
import android.os.Debug;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Device information class
 */
class DeviceInfo {

	/**
	 * The handle and its activityManager must not be null, or this throws NullPointerException.
	 */
	public static String getDeviceInformationString(NeloHandle neloHandle) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		PrintStream printStream = new PrintStream(baos);
		printStream.println("Product: " + Build.PRODUCT);
		printStream.println("CPU_ABI: " + Build.CPU_ABI);
		printStream.println("TAGS: " + Build.TAGS);
		printStream.println("VERSION_CODES.BASE: " + Build.VERSION_CODES.BASE);
		printStream.println("MODEL: " + Build.MODEL);
		printStream.println("SDK: " + Build.VERSION.SDK);
		printStream.println("VERSION.RELEASE: " + Build.VERSION.RELEASE);
		printStream.println("DEVICE: " + Build.DEVICE);
		printStream.println("DISPLAY: " + Build.DISPLAY);
		printStream.println("BRAND: " + Build.BRAND);
		printStream.println("BOARD: " + Build.BOARD);
		printStream.println("FINGERPRINT: " + Build.FINGERPRINT);
		printStream.println("ID: " + Build.ID);
		printStream.println("MANUFACTURER: " + Build.MANUFACTURER);
		printStream.println("USER: " + Build.USER);

		Runtime runtime = Runtime.getRuntime();
		// Runtime reports bytes, and integer division turns them into whole kB. For example,
		// 268435456 bytes becomes 262144 kB, and 1535 bytes becomes 1 kB.
		int totalMemory = (int) (runtime.totalMemory() / 1024);
		int freeMemory = (int) (runtime.freeMemory() / 1024);
		// Used memory comes from the truncated kB values. For example, total 262144 and free
		// 100000 give used 162144, which can differ by one from the exact byte difference.
		int usedMemory = totalMemory - freeMemory;

		printStream.println("[Runtime memory] total: " + totalMemory + "kB, used: " + usedMemory +  "kB, free: " + freeMemory + "kB");

		ActivityManager activityManager = neloHandle.activityManager;
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		// getMemoryInfo fills the passed object in place.
		activityManager.getMemoryInfo(memoryInfo);
		int availMem = (int) (memoryInfo.availMem / 1024);

		printStream.println("[MemoryInfo] availMem: " + availMem + "kB, lowMemory: " + memoryInfo.lowMemory);

		Debug.MemoryInfo  dmi = new Debug.MemoryInfo();
		Debug.getMemoryInfo(dmi);
		// Debug.MemoryInfo fields are already in kB, so they are printed without conversion.
		int dalvikPss = dmi.dalvikPss;
		int dalvikPrivateDirty = dmi.dalvikPrivateDirty;
		int dalvikSharedDirty = dmi.dalvikSharedDirty;
		int nativePss = dmi.nativePss;
		int nativePrivateDirty = dmi.nativePrivateDirty;
		int nativeSharedDirty = dmi.nativeSharedDirty;
		int otherPss = dmi.otherPss;
		int otherPrivateDirty = dmi.otherPrivateDirty;
		int otherSharedDirty = dmi.otherSharedDirty;

		printStream.println("[Debug.MemoryInfo] dalvikPss: " + dalvikPss + "kB, dalvikPrivateDirty: " + dalvikPrivateDirty + "kB, dalvikSharedDirty: " + dalvikSharedDirty + "kB, " +
						   "nativePss: " + nativePss + "kB, nativePrivateDirty: " + nativePrivateDirty + "kB, nativeSharedDirty: " + nativeSharedDirty + "kB, " +
						   "otherPss: " + otherPss + "kB, otherPrivateDirty: " + otherPrivateDirty + "kB, otherSharedDirty: " + otherSharedDirty + "kB");

		printStream.close();

		// Close flushes the stream before the text is read. toString decodes it with the platform
		// default charset.
		return baos.toString();
	}
}
