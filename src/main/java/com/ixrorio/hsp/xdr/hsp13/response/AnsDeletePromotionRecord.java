package com.ixrorio.hsp.xdr.hsp13.response;

/**
 * The answer to ReqDeletePromotionRecord (result 0 = OK).
 */
public class AnsDeletePromotionRecord {
	/**
	 * Unlike most answers here, result starts at -1 rather than 0.
	 */
	public int result = -1; // not 0: no answer (server down) never reads as success
}
