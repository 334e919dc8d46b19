package com.ixrorio.hsp.xdr.hsp13.request;

/**
 * Logs in: as a guest by device id when idp is "guest", else by OAuth with idp and access token.
 */
public class ReqLogin {
	public HSPHeader header = new HSPHeader();
	public String idp;
	/**
	 * Used for OAuth; a guest login goes by deviceId instead.
	 */
	public String accessToken;
	public String deviceId;
}
