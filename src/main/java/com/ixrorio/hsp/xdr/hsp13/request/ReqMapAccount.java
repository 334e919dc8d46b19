package com.ixrorio.hsp.xdr.hsp13.request;

/**
 * Maps an OAuth account (idp, access token) to a member.
 */
public class ReqMapAccount {
	public HSPHeader header = new HSPHeader();
	/**
	 * The member the account is mapped to, given apart from the header.
	 */
	public long memberNo;
	public String idp;
	public String accessToken;
}
