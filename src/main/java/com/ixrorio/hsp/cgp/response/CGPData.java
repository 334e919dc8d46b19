/*
 * Holds one promotion block's values, filled through the setters and read back through the getters
 * or toString. String fields start as the empty string and the int and boolean fields at 0 and
 * false, so an unset value reads as empty rather than null; a setter given null does store null,
 * and no setter checks its value.
 */
package com.ixrorio.hsp.cgp.response;

/**
 * One promotion block of the server's answer (promotion, reward or install reward), copied from its message.
 */
public class CGPData {
	private int id;
	/**
	 * The name, the adhost, reward and promotion game numbers and the store URL have setters but
	 * no getters, so within this class only toString reads them.
	 */
	private String name = "";
	private int adhostGameNo;
	private int rewardGameNo;
	private String promotionUrl = "";
	private int promotionGameNo;
	private String buttonUrl = "";
	private String bannerLandUrl = "";
	private String bannerPortUrl = "";
	private String androidStoreUrl = "";
	/**
	 * Kept as the raw int from the message; no range is checked here.
	 */
	private int typeCode;
	private String packageName = "";
	private String bubbleText = "";
	/**
	 * False until set, so a block without the value reads as no reward before the promotion.
	 */
	private boolean rewardBeforePromotion;
	private String rewardCode = "";
	private int rewardValue;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAdhostGameNo(int adhostGameNo) {
		this.adhostGameNo = adhostGameNo;
	}

	public void setRewardGameNo(int rewardGameNo) {
		this.rewardGameNo = rewardGameNo;
	}

	public String getPromotionUrl() {
		return promotionUrl;
	}

	public void setPromotionUrl(String promotionUrl) {
		this.promotionUrl = promotionUrl;
	}

	public void setPromotionGameNo(int promotionGameNo) {
		this.promotionGameNo = promotionGameNo;
	}

	public String getButtonUrl() {
		return buttonUrl;
	}

	public void setButtonUrl(String buttonUrl) {
		this.buttonUrl = buttonUrl;
	}

	public String getBannerLandUrl() {
		return bannerLandUrl;
	}

	public void setBannerLandUrl(String bannerLandUrl) {
		this.bannerLandUrl = bannerLandUrl;
	}

	public String getBannerPortUrl() {
		return bannerPortUrl;
	}

	public void setBannerPortUrl(String bannerPortUrl) {
		this.bannerPortUrl = bannerPortUrl;
	}

	public void setAndroidStoreUrl(String androidStoreUrl) {
		this.androidStoreUrl = androidStoreUrl;
	}

	public int getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(int typeCode) {
		this.typeCode = typeCode;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getBubbleText() {
		return bubbleText;
	}

	public void setBubbleText(String bubbleText) {
		this.bubbleText = bubbleText;
	}

	public boolean isRewardBeforePromotion() {
		return rewardBeforePromotion;
	}

	public void setRewardBeforePromotion(boolean rewardBeforePromotion) {
		this.rewardBeforePromotion = rewardBeforePromotion;
	}

	public String getRewardCode() {
		return rewardCode;
	}

	public void setRewardCode(String rewardCode) {
		this.rewardCode = rewardCode;
	}

	public int getRewardValue() {
		return rewardValue;
	}

	public void setRewardValue(int rewardValue) {
		this.rewardValue = rewardValue;
	}

	@Override
	public String toString() {
		// Prints the ids, game numbers, promotion and store URLs, package, type and reward. The
		// button, banner and bubble fields and rewardBeforePromotion are left out, so two blocks
		// that differ only there print the same.
		return "CGPData[id=" + id + ", name=" + name + ", adhostGameNo=" + adhostGameNo + ", rewardGameNo=" + rewardGameNo
				+ ", promotionGameNo=" + promotionGameNo + ", promotionUrl=" + promotionUrl + ", androidStoreUrl=" + androidStoreUrl
				+ ", packageName=" + packageName + ", typeCode=" + typeCode + ", rewardCode=" + rewardCode + ", rewardValue=" + rewardValue + "]";
	}
}
