/*
 * One promotion or reward block held as public fields with no logic; strings stay null and numbers
 * 0 or false until set.
 */
package com.ixrorio.hsp.xdr.hsp13.response;

/**
 * One promotion or reward block of AnsGetPromotionInfo.
 */
public class Promotion {
	public int promotionId;
	public String name;
	public int adhostGameNo;
	public int rewardGameNo;
	public String promoPageUrl;
	public int promoGameNo;
	public String buttonUrl;
	public String bannerLandUrl;
	public String bannerPortUrl;
	public String gameAndroidstoreUrl;
	public int typeCode;
	public String packageName;
	public String bubbleText;
	public boolean rewardBeforePromotion;
	public String rewardCode;
	public int rewardValue;
}
