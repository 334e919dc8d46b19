package com.ixrorio.hsp.auth.lnc;

/**
 * An idp's launch settings: its id (for G square, the channel id given to its sign-in).
 */
public final class LncIdpInfo {

	private final String id;

	/**
	 * Package-private; LncInfoManager builds it from the settings.
	 */
	LncIdpInfo(String id) {
		this.id = id;
	}

	/** The idp's id, or null when the settings give none. */
	public String getId() {
		return id;
	}
}
