package com.ixrorio.hsp.cgp;

import android.app.Activity;
import android.content.Context;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.cgp.core.CGPService;
import com.ixrorio.hsp.cgp.model.PromotionInfo;
import com.ixrorio.hsp.cgp.model.PromotionState;

/**
 * Cross Game Promotion System
 * <p>
 * CGP에 대한 전반적인 동작을 담당한다.
 */
public class HSPCGP {
    /**
     * Private constructor: the class only exposes static entry points, so it is never
     * instantiated.
     */
    private HSPCGP() {
    }

    /**
     * Callback for CheckPromotion. <br>
     * 프로모션 정보 체크 완료 콜백
     */
    public interface CheckPromotionCB {
        /**
         * Called on the UI thread on both success and failure; on failure the state is always
         * CGP_NONE, so check the result before trusting the state.
         */
        public void onCheckPromotion(HSPResult result, Object context, PromotionState state);
    }

    /**
     * Callback for SendCustomData. <br>
     * 커스텀 데이터 전송 요청 완료 콜백
     */
    public interface HSPSendCustomDataCB {
        public void onSendCustomData(HSPResult result);
    }

    /**
     * Check promotion data to attend CGP. <br>
     * 프로모션 정보를 체크한다.
     *
     * @return Success : true, Fail : false
     */
    public static boolean checkPromotion(Context context, CheckPromotionCB callback) {
        // Delegates to the CGPService singleton; every method here forwards the same way, so state
        // such as the current promotion lives in that one instance.
        return CGPService.getInstance().checkPromotion(context, callback);
    }

    /**
     * Send the custom data. <br>
     * 커스텀 데이터를 전송한다.
     *
     * @param customKey 커스텀 데이터 key
     * @param customVal 커스텀 데이터 value
     * @return Success : true, Fail : false
     */
    public static boolean sendCustomData(String customKey, long customVal, HSPSendCustomDataCB callback) {
        return CGPService.getInstance().sendCustomData(customKey, customVal, callback);
    }

    /**
     * Returns the current promotion data. <br>
     * 프로모션 정보를 리턴한다.
     *
     * @return PromotionInfo
     * @see PromotionInfo
     * @see CGPService
     */
    public static PromotionInfo getPromotionInfo() {
        // Returns whatever the last check stored; after a check that found no promotion this is an
        // empty PromotionInfo, not null.
        return CGPService.getInstance().getPromotionInfo();
    }

    /**
     * Show a funnel to support the promotion.<br>
     * 프로모션 정보를 제공하기 위한 퍼널을 연다.
     *
     * @param activity 퍼널을 열 Activity
     * @return Success : true, Fail : false
     */
    public static boolean launchPromotion(Activity activity) {
        return CGPService.getInstance().launchPromotion(activity);
    }

    /**
     * Notify completing the reward. <br>
     * 보상 완료를 전송한다.
     *
     * @return Success : true, Fail : false
     */
    public static boolean completePromotion(Context context) {
        return CGPService.getInstance().completePromotion(context);
    }

    /**
     * Notify the completion of the installation reward. <br>
     * 설치 보상 완료를 전송한다.
     *
     * @return Success : true, Fail : false
     */
    public static boolean completeInstallPromotion(Context context) {
        return CGPService.getInstance().completeInstallPromotion(context);
    }

    /**
     * Delete the promotion data. <br>
     * 프로모션 기록 삭제를 요청한다.
     *
     * @return Success : true, Fail : false
     */
    public static boolean deletePromotion(Context context) {
        return CGPService.getInstance().deletePromotion(context);
    }
}
