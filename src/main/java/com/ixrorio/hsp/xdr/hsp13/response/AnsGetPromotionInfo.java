/*
 * Plain answer data in public fields; the three Promotion blocks stay null until set, so readers
 * check them before use.
 */
package com.ixrorio.hsp.xdr.hsp13.response;

/**
 * The answer to ReqGetPromotionInfo (result 0 = OK).
 */
public class AnsGetPromotionInfo {
	public int result;
	public boolean promoCheck;
	public boolean rewardCheck;
	public boolean rewardCheckByInstall;
	public int eventType;
	public int promotionType;
	public Promotion promoInfo;
	public Promotion rewardInfo;
	public Promotion rewardInfoByInstall;
}
