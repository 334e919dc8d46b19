package com.ixrorio.hsp.cgp.model;

import com.ixrorio.hsp.xdr.hsp13.response.Promotion;

/**
 * Holds the outcome of one promotion check: three flags, the result and event type codes, and
 * three Promotion objects kept apart for the general promotion, the reward and the reward after
 * install.
 */
public class PromotionCheckInfo {
    /**
     * 지급 가능한 프로모션이 있는지 여부
     */
    private boolean promotionCheck;
    /**
     * 해당 이벤트에 대해 보상을 받을 수 있는 상태인지 여부
     */
    private boolean rewardCheck;
    /**
     * 현재 얻으려는 프로모션이 설치에 보상 정보에 대한 것인지 확인하기 위한 값
     */
    private boolean rewardCheckByInstall;
	
	/**
	 * 해당 이벤트 결과 값
	 */
	private int result;
	/**
	 * 해당 이벤트의 이벤트 타입
	 */
	private int eventType;
	
    /**
     * 해당 이벤트의 설치 이벤트에 대한 이벤트 타입
     */
    private int promotionType;
	
	/**
     * 타입과 상관 없이 프로모션 정보를 담고 있는 데이터
     */
    private Promotion promoInfo;
	/**
     * 타입과 상관 없이 리워드 정보를 담고 있는 데이터
     */
    private Promotion rewardInfo;

	/**
     * 설치 이후 리워드 정보를 담고 있는 데이터
     */
    private Promotion rewardInfoByInstall;

	/**
	 * 모든 상태 정보를 false 값으로 초기화 한다.
	 */
	public PromotionCheckInfo() {
        // Each Promotion starts as a new empty instance, so the getters never return null until a
        // setter stores one; the setters store whatever they are given, null included.
        this.promoInfo = new Promotion();
        this.rewardInfo = new Promotion();
        this.rewardInfoByInstall = new Promotion();
        // result and eventType are not assigned here and keep the int default of 0.
        this.promotionType = 0;
		this.promotionCheck = false;
		this.rewardCheck = false;
		this.rewardCheckByInstall = false;
	}


    /**
     * Only the promotion flag and the install reward flag come from the arguments; the Promotion
     * objects start empty, as in the no-argument constructor.
     */
    public PromotionCheckInfo(boolean promotionCheck, boolean rewardCheckByInstall) {
        this.promoInfo = new Promotion();
        this.rewardInfo = new Promotion();
	    this.rewardInfoByInstall = new Promotion();
	    this.promotionType = 0;
		this.promotionCheck = promotionCheck;
		this.rewardCheckByInstall = rewardCheckByInstall;
	}
	
    /**
     * 지급 가능한 프로모션 정보가 있으면 true, 없으면 false 값 반환
     * @return boolean
     */
	public boolean isPromotionCheck() {
		return promotionCheck;
	}

	public void setPromotionCheck(boolean promotionCheck) {
		this.promotionCheck = promotionCheck;
	}
	
    /**
     * 이미 보상 받은 프로모션 정보가 있으면 true, 없으면 false 값 반환
     * @return boolean
     */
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

	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}


	public int getEventType() {
		return eventType;
	}


	public void setEventType(int eventType) {
		this.eventType = eventType;
	}


	public Promotion getPromoInfo() {
		return promoInfo;
	}


	public void setPromoInfo(Promotion promoInfo) {
		this.promoInfo = promoInfo;
	}


	public Promotion getRewardInfo() {
		return rewardInfo;
	}


	public void setRewardInfo(Promotion rewardInfo) {
		this.rewardInfo = rewardInfo;
	}


    public Promotion getRewardInfoByInstall() {
        return rewardInfoByInstall;
    }


    public void setRewardInfoByInstall(Promotion rewardInfoByInstall) {
        this.rewardInfoByInstall = rewardInfoByInstall;
    }

    public int getPromotionType() {
        return promotionType;
    }


    public void setPromotionType(int promotionType) {
        this.promotionType = promotionType;
    }
	
	
}
