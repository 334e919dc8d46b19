package com.ixrorio.hsp.xdr.hsp13.request;

/**
 * Reports that the member got the normal reward of a promotion.
 */
public class ReqSingleGameRewardCompleted {
	/**
	 * Same fields as the by-install request; only the class tells the two rewards apart.
	 */
	public HSPHeader header = new HSPHeader();
	public long memberNo;
	public int gameNo;
	public int promotionId;
}
