package com.ixrorio.hsp.xdr.hsp13.request;

/**
 * The header of every request, filled by MashupMessageUtil.makeHeader.
 */
public class HSPHeader {
	/**
	 * Fields stay 0 until makeHeader fills them in.
	 */
	public int gameNo;
	public long memberNo;
	public long txNo;
}
