package com.ixrorio.hsp.ui;

/**
 * The device's state as the screens need it.
 */
public final class DeviceController {

	private DeviceController() {
	}

	/** The orientation: 1 portrait, 2 landscape (android.content.res.Configuration values). */
	public static int getOrientation() {
		// Read afresh on each call; 0 means the orientation is undefined.
		return ResourceUtil.getContext().getResources().getConfiguration().orientation;
	}
}
