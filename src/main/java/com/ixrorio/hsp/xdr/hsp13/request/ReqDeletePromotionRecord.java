package com.ixrorio.hsp.xdr.hsp13.request;

/**
 * Asks to delete the member's record of a promotion.
 */
public class ReqDeletePromotionRecord {
	public HSPHeader header = new HSPHeader();
	/**
	 * The member is named here as well as in the header.
	 */
	public long memberNo;
	public int promotionId;
}
