package com.ixrorio.hsp.xdr.hsp13.response;

/**
 * The answer to ReqLogin (result 0 = OK): the member logged in.
 */
public class AnsLogin {
	public int result;
	/**
	 * These stay 0 and null until the answer fills them.
	 */
	public long memberNo;
	public String memberId;
}
