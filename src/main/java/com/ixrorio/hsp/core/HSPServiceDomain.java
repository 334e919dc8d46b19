package com.ixrorio.hsp.core;

import com.ixrorio.hsp.ui.ResourceUtil;

/**
 * The service domain the game runs in, from the settings (hsp.serviceDomain).
 */
public final class HSPServiceDomain {

	private HSPServiceDomain() {
	}

	/** Whether the settings name the LINE game domain. */
	public static boolean isLineGame() {
		// Case does not matter, and a null setting gives false rather than throwing.
		return "line".equalsIgnoreCase(ResourceUtil.getString("hsp.serviceDomain"));
	}
}
