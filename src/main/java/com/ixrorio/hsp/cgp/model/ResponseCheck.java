package com.ixrorio.hsp.cgp.model;

/**
 * The flags of a promotion check as the check's steps narrow them: promotion, reward, install reward, promotion type.
 */
public class ResponseCheck {
	private boolean promotionCheck;
	private boolean rewardCheck;
	private boolean rewardCheckByInstall;
	/**
	 * No setter: only the four-argument constructor sets the type, else it stays 0.
	 */
	private int promotionType;

	/**
	 * All flags start false and promotionType 0.
	 */
	public ResponseCheck() {
	}

	public ResponseCheck(boolean promotionCheck, boolean rewardCheck, boolean rewardCheckByInstall, int promotionType) {
		this.promotionCheck = promotionCheck;
		this.rewardCheck = rewardCheck;
		this.rewardCheckByInstall = rewardCheckByInstall;
		this.promotionType = promotionType;
	}

	public boolean isPromotionCheck() {
		return promotionCheck;
	}

	public void setPromotionCheck(boolean promotionCheck) {
		this.promotionCheck = promotionCheck;
	}

	public boolean isRewardCheck() {
		return rewardCheck;
	}

	public void setRewardCheck(boolean rewardCheck) {
		this.rewardCheck = rewardCheck;
	}

	public boolean isRewardCheckByInstall() {
		return rewardCheckByInstall;
	}

	public void setRewardCheckByInstall(boolean rewardCheckByInstall) {
		this.rewardCheckByInstall = rewardCheckByInstall;
	}

	/** True when a reward or an install reward (or both) is due. */
	public boolean isOneOrAllRewardCheck() {
		return rewardCheck || rewardCheckByInstall;
	}

	public int getPromotionType() {
		return promotionType;
	}
}
