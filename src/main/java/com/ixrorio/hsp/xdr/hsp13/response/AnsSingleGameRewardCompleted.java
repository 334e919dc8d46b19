package com.ixrorio.hsp.xdr.hsp13.response;

/**
 * The answer to ReqSingleGameRewardCompleted (result 0 = OK).
 */
public class AnsSingleGameRewardCompleted {
	/**
	 * Unlike most answers here, result starts at -1 rather than 0.
	 */
	public int result = -1; // not 0: no answer (server down) never reads as success
}
