package com.ixrorio.hsp.xdr.hsp13.response;

/**
 * The answer to ReqMapAccount (result 0 = OK).
 */
public class AnsMapAccount {
	/**
	 * Carries only the result code: 0 is OK, any other value is a failure.
	 */
	public int result;
}
