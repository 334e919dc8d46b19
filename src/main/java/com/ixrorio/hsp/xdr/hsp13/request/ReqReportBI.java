package com.ixrorio.hsp.xdr.hsp13.request;

/**
 * Reports a BI event (type 1: impression) of a promotion.
 */
public class ReqReportBI {
	public HSPHeader header = new HSPHeader();
	public long memberNo;
	public int gameNo;
	public int promotionId;
	/**
	 * An int code, not a name. 1 marks an impression.
	 */
	public int type;
}
