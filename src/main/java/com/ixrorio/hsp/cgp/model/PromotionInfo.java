/*
 * Holds one promotion as an immutable value: every field is final and set once by the full
 * constructor, so a newer promotion replaces the whole object rather than editing it. Each reward
 * appears twice: the plain members describe the ordinary reward and the matching "_install"
 * members the install reward, read through parallel getters. After construction the text and URL
 * fields are never null, while the six Bitmap fields stay null when no image was given. CGPService
 * treats an empty promotionUrl as no page to launch.
 */
package com.ixrorio.hsp.cgp.model;

import android.graphics.Bitmap;

/**
 * The current promotion as the game sees it: id, bubble text, image URLs and downloaded images, reward code and value,
 * the promotion page; the "_install" members hold the install reward. An empty one holds "" and 0 (and no images).
 */
public class PromotionInfo {
	private final int promotionId;
	private final String promotionText;
	private final String buttonUrl;
	private final String promotionBannerPortUrl;
	private final String promotionBannerLandUrl;
	private final Bitmap buttonImg;
	private final Bitmap promotionBannerPortImg;
	private final Bitmap promotionBannerLandImg;
	private final int typeCode;
	private final String rewardCode;
	private final int rewardValue;
	private final String promotionUrl;

	private final String promotionText_install;
	private final String buttonUrl_install;
	private final String promotionBannerPortUrl_install;
	private final String promotionBannerLandUrl_install;
	private final Bitmap buttonImg_install;
	private final Bitmap promotionBannerPortImg_install;
	private final Bitmap promotionBannerLandImg_install;
	private final String rewardCode_install;
	private final int rewardValue_install;
	private final String promotionUrl_install;

	/** An empty promotion: no id, no text, no images. */
	public PromotionInfo() {
		// Passes all 22 arguments in constructor order: id 0, four empty strings, three null
		// images, typeCode 0, rewardCode "", rewardValue 0 and promotionUrl "". The install
		// members follow in the same shape, without a typeCode.
		this(0, "", "", "", "", null, null, null, 0, "", 0, "", "", "", "", "", null, null, null, "", 0, "");
	}

	/**
	 * Arguments must keep this exact order; the plain and install groups repeat the same types, so
	 * swapping two neighbouring String or Bitmap arguments still compiles and silently mislabels a
	 * field.
	 */
	public PromotionInfo(int promotionId, String promotionText, String buttonUrl, String promotionBannerPortUrl, String promotionBannerLandUrl,
			Bitmap buttonImg, Bitmap promotionBannerPortImg, Bitmap promotionBannerLandImg, int typeCode, String rewardCode, int rewardValue,
			String promotionUrl, String promotionText_install, String buttonUrl_install, String promotionBannerPortUrl_install,
			String promotionBannerLandUrl_install, Bitmap buttonImg_install, Bitmap promotionBannerPortImg_install,
			Bitmap promotionBannerLandImg_install, String rewardCode_install, int rewardValue_install, String promotionUrl_install) {
		this.promotionId = promotionId;
		this.promotionText = nonNull(promotionText);
		this.buttonUrl = nonNull(buttonUrl);
		this.promotionBannerPortUrl = nonNull(promotionBannerPortUrl);
		this.promotionBannerLandUrl = nonNull(promotionBannerLandUrl);
		// Images are kept as the references given and may be null; only the strings are
		// normalized.
		this.buttonImg = buttonImg;
		this.promotionBannerPortImg = promotionBannerPortImg;
		this.promotionBannerLandImg = promotionBannerLandImg;
		this.typeCode = typeCode;
		this.rewardCode = nonNull(rewardCode);
		this.rewardValue = rewardValue;
		this.promotionUrl = nonNull(promotionUrl);
		this.promotionText_install = nonNull(promotionText_install);
		this.buttonUrl_install = nonNull(buttonUrl_install);
		this.promotionBannerPortUrl_install = nonNull(promotionBannerPortUrl_install);
		this.promotionBannerLandUrl_install = nonNull(promotionBannerLandUrl_install);
		this.buttonImg_install = buttonImg_install;
		this.promotionBannerPortImg_install = promotionBannerPortImg_install;
		this.promotionBannerLandImg_install = promotionBannerLandImg_install;
		this.rewardCode_install = nonNull(rewardCode_install);
		this.rewardValue_install = rewardValue_install;
		this.promotionUrl_install = nonNull(promotionUrl_install);
	}

	/** Missing strings of the server's answer are kept as "", so the URL checks never meet null. */
	private static String nonNull(String s) {
		// For example, nonNull(null) gives "" and nonNull("a") returns "a" unchanged, so a missing
		// string and an empty one end up alike.
		return s == null ? "" : s;
	}

	/**
	 * CGPService reads zero as no current promotion and then sends no complete or delete request.
	 */
	public int getPromotionId() {
		return promotionId;
	}

	public String getPromotionText() {
		return promotionText;
	}

	public String getButtonUrl() {
		return buttonUrl;
	}

	public String getPromotionBannerPortUrl() {
		return promotionBannerPortUrl;
	}

	public String getPromotionBannerLandUrl() {
		return promotionBannerLandUrl;
	}

	public Bitmap getButtonImg() {
		return buttonImg;
	}

	public Bitmap getPromotionBannerPortImg() {
		return promotionBannerPortImg;
	}

	public Bitmap getPromotionBannerLandImg() {
		return promotionBannerLandImg;
	}

	public int getTypeCode() {
		return typeCode;
	}

	public String getRewardCode() {
		return rewardCode;
	}

	public int getRewardValue() {
		return rewardValue;
	}

	public String getPromotionUrl() {
		return promotionUrl;
	}

	public String getPromotionText_install() {
		return promotionText_install;
	}

	public String getButtonUrl_install() {
		return buttonUrl_install;
	}

	public String getPromotionBannerPortUrl_install() {
		return promotionBannerPortUrl_install;
	}

	public String getPromotionBannerLandUrl_install() {
		return promotionBannerLandUrl_install;
	}

	public Bitmap getButtonImg_install() {
		return buttonImg_install;
	}

	public Bitmap getPromotionBannerPortImg_install() {
		return promotionBannerPortImg_install;
	}

	public Bitmap getPromotionBannerLandImg_install() {
		return promotionBannerLandImg_install;
	}

	public String getRewardCode_install() {
		return rewardCode_install;
	}

	public int getRewardValue_install() {
		return rewardValue_install;
	}

	public String getPromotionUrl_install() {
		return promotionUrl_install;
	}

	@Override
	public String toString() {
		// Logs image presence as true/false flags in button/port/land order rather than the
		// Bitmaps. The install group leaves out its banner URLs and promotion page, and its nested
		// "install[" is why the text ends in "]]".
		return "PromotionInfo[id=" + promotionId + ", text=" + promotionText + ", buttonUrl=" + buttonUrl + ", bannerPortUrl=" + promotionBannerPortUrl
				+ ", bannerLandUrl=" + promotionBannerLandUrl + ", typeCode=" + typeCode + ", rewardCode=" + rewardCode + ", rewardValue=" + rewardValue
				+ ", promotionUrl=" + promotionUrl + ", images=" + (buttonImg != null) + "/" + (promotionBannerPortImg != null) + "/"
				+ (promotionBannerLandImg != null) + ", install[text=" + promotionText_install + ", buttonUrl=" + buttonUrl_install
				+ ", rewardCode=" + rewardCode_install + ", rewardValue=" + rewardValue_install + ", images=" + (buttonImg_install != null) + "/"
				+ (promotionBannerPortImg_install != null) + "/" + (promotionBannerLandImg_install != null) + "]]";
	}
}
