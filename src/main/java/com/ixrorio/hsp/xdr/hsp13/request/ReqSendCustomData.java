package com.ixrorio.hsp.xdr.hsp13.request;

/**
 * Sends a custom (key, value) of a member in a game.
 */
public class ReqSendCustomData {
	public HSPHeader header = new HSPHeader();
	public long memberNo;
	public int gameNo;
	public String key;
	/**
	 * A long, so only whole numbers can be sent under a key.
	 */
	public long value;
}
