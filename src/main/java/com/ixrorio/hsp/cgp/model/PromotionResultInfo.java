package com.ixrorio.hsp.cgp.model;

/**
 * The server's result code for a complete or delete request. It starts at {@link #NO_RESULT}, so a request that timed
 * out never reads as success (0).
 */
public class PromotionResultInfo {
	/**
	 * Kept apart from every code the server sends, so a stored value can be told from "no answer
	 * yet".
	 */
	public static final int NO_RESULT = -1;

	private int result = NO_RESULT;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	@Override
	public String toString() {
		return "PromotionResultInfo[result=" + result + "]";
	}
}
