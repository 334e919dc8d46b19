/*
 * Runs a task on the main thread: at once when the caller is already on it, else posted to the
 * main looper's queue.
 */
package com.ixrorio.hsp.ui;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the UI (main) thread.
 */
public final class UiThreadUtil {

	private UiThreadUtil() {
	}

	public static void runOnUiThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}
}
