package com.ixrorio.hsp.ui;

import java.util.HashMap;
import java.util.Map;

/**
 * Values that screens leave for the SDK's flows (e.g. "topbarClose" when the top bar closed the screens).
 */
public final class AppBundle {

	/**
	 * Guarded by the class lock: every access goes through a synchronized method.
	 */
	private static final Map<String, Object> bundle = new HashMap<String, Object>();

	private AppBundle() {
	}

	public static synchronized void setBundle(String key, Object value) {
		// A repeated key replaces the earlier value.
		bundle.put(key, value);
	}
}
