package com.ixrorio.hsp.cgp.model;

/**
 * Each state carries a fixed int code from 0 to 3, read with getValue.
 */
public enum PromotionState {
    /** 프로모션 없음 */
    CGP_NONE(0),
    /** 프로모션 존재 */
    CGP_PROMOTION_EXISTS(1),
    /** 보상 필요 */
    CGP_REWARD_REQUIRED(2),
    /** 설치 후 받는 보상 필요 */
    CGP_REWARD_REQUIRED_BY_INSTALL(3);

    private int value;

    PromotionState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
