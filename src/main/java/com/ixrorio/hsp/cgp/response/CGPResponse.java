/*
 * Gathers one server answer: the event type, up to three CGPData blocks and three check flags,
 * each set on its own through its setter. Nothing ties a flag to its block, so a flag can be true
 * while that block is null. The no-argument constructor leaves the id 0, the event type and blocks
 * null and every flag false.
 */
package com.ixrorio.hsp.cgp.response;

import com.ixrorio.hsp.cgp.constant.CGPType;

/**
 * The promotion server's answer as the client keeps it: event type, the three data blocks and the final flags.
 */
public class CGPResponse {
	private int id;
	private CGPType.EventType eventType;
	private CGPData promotionInfo;
	private CGPData rewardInfo;
	private CGPData rewardInfoByInstall;
	/**
	 * The three flags have setters only, so inside this class toString alone reads them.
	 */
	private boolean promotionCheck;
	private boolean rewardCheck;
	private boolean rewardCheckByInstall;

	public CGPResponse() {
	}

	/** A response carrying no promotion: the id (0 for none) and the event type. */
	public CGPResponse(int id, CGPType.EventType eventType) {
		this.id = id;
		this.eventType = eventType;
	}

	public CGPType.EventType getEventType() {
		return eventType;
	}

	public void setEventType(CGPType.EventType eventType) {
		this.eventType = eventType;
	}

	public CGPData getPromotionInfo() {
		return promotionInfo;
	}

	public void setPromotionInfo(CGPData promotionInfo) {
		this.promotionInfo = promotionInfo;
	}

	public CGPData getRewardInfo() {
		return rewardInfo;
	}

	public void setRewardInfo(CGPData rewardInfo) {
		this.rewardInfo = rewardInfo;
	}

	public CGPData getRewardInfoByInstall() {
		return rewardInfoByInstall;
	}

	public void setRewardInfoByInstall(CGPData rewardInfoByInstall) {
		this.rewardInfoByInstall = rewardInfoByInstall;
	}

	public void setPromotionCheck(boolean promotionCheck) {
		this.promotionCheck = promotionCheck;
	}

	public void setRewardCheck(boolean rewardCheck) {
		this.rewardCheck = rewardCheck;
	}

	public void setRewardCheckByInstall(boolean rewardCheckByInstall) {
		this.rewardCheckByInstall = rewardCheckByInstall;
	}

	@Override
	public String toString() {
		// Each nested block prints through CGPData.toString, or as null when it was never set.
		return "CGPResponse[id=" + id + ", eventType=" + eventType + ", promotionCheck=" + promotionCheck + ", rewardCheck=" + rewardCheck
				+ ", rewardCheckByInstall=" + rewardCheckByInstall + ", promotionInfo=" + promotionInfo + ", rewardInfo=" + rewardInfo
				+ ", rewardInfoByInstall=" + rewardInfoByInstall + "]";
	}
}
