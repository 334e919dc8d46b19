package com.ixrorio.hsp.xdr.hsp13.request;

/**
 * Asks for the promotion and rewards of a member in a game.
 */
public class ReqGetPromotionInfo {
	public HSPHeader header = new HSPHeader();
	public long memberNo;
	/**
	 * The game is named here as well as in the header.
	 */
	public int gameNo;
	public String gameVersion;
	public int deviceInfo;
	public String deviceId;
}
