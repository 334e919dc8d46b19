package com.ixrorio.hsp.cgp.db;

/**
 * One local reward row: promotion id, member number and status (1 reward done, 2 install reward done, 3 both
 * pending on the server; 0 in the row answered when none matches).
 */
public class CGPDBObject {
	private final int promoId;
	private final String memberNo;
	private final int status;

	/**
	 * No value is checked. Promotion id 0 with status 0 is what selectData returns when no row
	 * matches.
	 */
	public CGPDBObject(int promoId, String memberNo, int status) {
		this.promoId = promoId;
		this.memberNo = memberNo;
		this.status = status;
	}

	public int getPromoId() {
		return promoId;
	}

	public String getMemberNo() {
		return memberNo;
	}

	public int getStatus() {
		return status;
	}
}
