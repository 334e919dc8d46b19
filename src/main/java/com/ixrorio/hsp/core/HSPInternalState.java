package com.ixrorio.hsp.core;

/**
 * The SDK's internal lock: a flag set while an SDK flow (such as a login) holds the SDK.
 */
public final class HSPInternalState {

	/**
	 * Volatile, so a flag cleared on one thread is seen by all.
	 */
	private static volatile boolean locked;

	private HSPInternalState() {
	}

	public static void unlock() {
		locked = false;
	}
}
