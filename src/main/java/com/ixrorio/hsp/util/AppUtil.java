package com.ixrorio.hsp.util;

import android.content.pm.PackageManager;

import com.ixrorio.hsp.ui.ResourceUtil;

/**
 * Questions about the apps on the device.
 */
public final class AppUtil {

	private AppUtil() {
	}

	/** Whether the package manager knows an installed package of that name. */
	public static boolean isPackageInstalled(String packageName) {
		try {
			// Flags 0 ask for no extra details. An unknown package throws NameNotFoundException.
			ResourceUtil.getContext().getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
