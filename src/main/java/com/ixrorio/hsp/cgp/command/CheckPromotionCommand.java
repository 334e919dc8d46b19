/*
 * Runs one promotion check: it asks the CGP server, turns the reply into a ResponseCheck, a
 * CGPResponse and a PromotionInfo in turn, checks the local reward DB and the impression report,
 * and reports once through the CheckPromotionCB on the UI thread. A one-shot Timer sets a shared
 * volatile flag after eight seconds, and run tests that flag after each server-facing step. Each
 * failing step reports its own error code from 1001 to 1007, and the Timer is cancelled on every
 * exit path.
 */
package com.ixrorio.hsp.cgp.command;

import android.content.Context;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.cgp.HSPCGP;
import com.ixrorio.hsp.cgp.constant.CGPType;
import com.ixrorio.hsp.cgp.core.CGPService;
import com.ixrorio.hsp.cgp.model.PromotionCheckInfo;
import com.ixrorio.hsp.cgp.model.PromotionInfo;
import com.ixrorio.hsp.cgp.model.PromotionState;
import com.ixrorio.hsp.cgp.model.ResponseCheck;
import com.ixrorio.hsp.cgp.processor.PromotionProcessor;
import com.ixrorio.hsp.cgp.response.CGPResponse;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class CheckPromotionCommand extends CGPCommand {
    private final String TAG = "CheckPromotionCommand";

    /**
     * Each path through run posts at most one call to this callback, and none when
     * checkRequestInstance() returns false.
     */
    private HSPCGP.CheckPromotionCB mCallback;

    /**
     * Written by the Timer thread and read by the command thread, so volatile.
     */
    private volatile boolean isTimeout = false;//check promotion에 일정시간 이상 걸릴 경우 타임아웃을 체크하기 위함
    /**
     * java.util.Timer runs its task on its own background thread, so cancelling it in finally
     * releases that thread. A cancelled Timer cannot be scheduled again, so each command instance
     * has a timeout for one run only.
     */
    private Timer mTimer = new Timer();

    public CheckPromotionCommand(Object request, Object context, long transactionID, HSPCGP.CheckPromotionCB cb) {
        super(request, context, transactionID);
        mCallback = cb;
    }

    @Override
    public void run() {
        try {
            if(checkRequestInstance()) {
                PromotionInfo promotionInfo = new PromotionInfo();
                ResponseCheck responseCheck = new ResponseCheck();
                PromotionCheckInfo promotionCheckInfo = null;
                CGPResponse cgpResponse = null;

                Log.d(TAG, "********  check promotion step 1 : Timer Start ********");
                // The timer only sets isTimeout and does not interrupt the blocking server call,
                // so a slow call still runs to its end and the flag is seen afterwards.
                startPromotionTimer();

                Log.d(TAG, "********  check promotion step 2 : Request CGP Server - check promotion  ********");
                promotionCheckInfo = PromotionProcessor.requestCGPServer(mHttpRequest);

                Log.d(TAG, "********  check promotion step 3 : CGP Server Timeout Check ********");
                // A reply that arrives after the eight seconds is dropped even when it is
                // complete, because the flag wins over a non-null result.
                if (isTimeout || promotionCheckInfo == null) {
                    respondCheckPromotionFail(mContext, 1001, "ResultMap is null. Timeout : " + isTimeout);
                    return;
                }

                Log.d(TAG, "********  check promotion step 4 : Get ResponseCheck Object ********");
                responseCheck = PromotionProcessor.getResponseCheck(promotionCheckInfo);

                if (isTimeout || responseCheck == null) {
                    respondCheckPromotionFail(mContext, 1002, "ResponseCheck is null. Timeout : " + isTimeout);
                    return;
                }

                // With neither a promotion nor any reward, the timer is stopped early and
                // CGPService stores a CGPResponse built from 0 and the CROSS_GAME_PROMOTION type,
                // plus the empty PromotionInfo, before success is reported.
                if (!responseCheck.isPromotionCheck() && !responseCheck.isOneOrAllRewardCheck()) {
                    Log.d(TAG, "Not exists any promotion.");
                    mTimer.cancel();
                    cgpResponse = new CGPResponse(0, CGPType.EventType.CROSS_GAME_PROMOTION);
                    CGPService.getInstance().setCgpResponse(cgpResponse);
                    CGPService.getInstance().setPromotionInfo(promotionInfo);
                    respondCheckPromotionSuccess(mContext, responseCheck);
                    return;
                }

                Log.d(TAG, "********  check promotion step 5 : Get CGPResponse Object ********");
                cgpResponse = PromotionProcessor.getCGPResponse(promotionCheckInfo, responseCheck);

                if (isTimeout || cgpResponse == null) {
                    respondCheckPromotionFail(mContext, 1003, "Getting promotion info error. Timeout : " + isTimeout);
                    return;
                }

                Log.d(TAG, "********  check promotion step 6 : Get PromotionInfo Object ********");
                promotionInfo = PromotionProcessor.getPromotionInfo(responseCheck, cgpResponse);
                if (isTimeout || promotionInfo == null) {
                    respondCheckPromotionFail(mContext, 1004, "Getting promotion info error. Timeout : " + isTimeout);
                    return;
                }

                Log.d(TAG, "********  check promotion step 7 : Timer cancel ********");
                // From here on isTimeout is not read again, so the DB check and the impression
                // step run with no time limit.
                mTimer.cancel();

                Log.d(TAG, "********  check promotion step 8 : Check Client DB for Reward Validation ********");
                if (!PromotionProcessor.checkRewardDB(mContext, responseCheck, promotionInfo)) {
                    respondCheckPromotionFail(mContext, 1006, "Client DB Error.");
                    return;
                }

                Log.d(TAG, "********  check promotion step 9 : Check Report Impression ********");
                if (!PromotionProcessor.checkReportImpression(responseCheck, cgpResponse, promotionInfo)) {
                    respondCheckPromotionFail(mContext, 1007, "Promotion & Reward info parsing error.");
                    return;
                }

                Log.d(TAG, "********  check promotion step 10 : Process RequestSingleGameRewardCompleted when RewardValue is none ********");
                // A reward worth 0 is completed at once instead of being offered. The stored
                // promotion info is reset and the flag is cleared, so the state reported below
                // leaves it out. Example: promotion true, reward true with value 0, and no install
                // reward gives CGP_PROMOTION_EXISTS instead of CGP_REWARD_REQUIRED.
                if (responseCheck.isRewardCheck() && promotionInfo.getRewardValue() == 0) {
                    Log.d(TAG, "Reward exists but the reward value is zero.");
                    // mContext is cast to Context here, so a non-Context value throws
                    // ClassCastException and ends as failure 1005.
                    CGPService.getInstance().completePromotion((Context) mContext);
                    CGPService.getInstance().setPromotionInfo(new PromotionInfo());
                    responseCheck.setRewardCheck(false);
                }
                // The install reward is tested on its own, so both rewards can be completed in one
                // run. This test reads the local promotionInfo, not the one just reset in
                // CGPService.
                if(responseCheck.isRewardCheckByInstall() && promotionInfo.getRewardValue_install() == 0) {
                    Log.d(TAG, "Reward exists but the reward value is zero.");
                    CGPService.getInstance().completeInstallPromotion((Context) mContext);
                    CGPService.getInstance().setPromotionInfo(new PromotionInfo());
                    responseCheck.setRewardCheckByInstall(false);
                }

                Log.d(TAG, "********  check promotion step 11 : Response Success ********");
                respondCheckPromotionSuccess(mContext, responseCheck);
            }
        } catch (Exception e){
            Log.e(TAG, "CheckPromotionCommand run exception : " , e);
            respondCheckPromotionFail(mContext, 1005, "CheckPromotionCommand run exception : " + e);
        } finally {
            // Runs after the early returns too, so the timer is stopped on every exit.
            mTimer.cancel();
        }
    }

    private void startPromotionTimer(){
        try {
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    Log.e(TAG, "Promotion Timeout : True");
                    isTimeout = true;
                }
            };
            // The 8000 ms covers steps 2 to 6 together, not each step. If scheduling throws, for
            // example on a cancelled Timer, the error is only logged and the check runs with no
            // timeout.
            mTimer.schedule(timerTask, 8000);
        } catch (Exception e){
            Log.e(TAG, "checkPromotionTimer exception : " , e);
        }
    }

    /**
     * Failures on any step end with the callback on the UI thread; the timer is cancelled when run
     * ends, on every path.
     */
    private void respondCheckPromotionFail(final Object context, final int errorCode, final String errorMessage) {
        try {
            Log.e(TAG, errorMessage);
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HSPResult result = HSPResult.getResult("Promotion", errorCode, errorMessage);
                    // A failure always reports CGP_NONE, with the result built from that step's
                    // error code and message.
                    mCallback.onCheckPromotion(result, context, PromotionState.CGP_NONE);
                }
            });
        } catch (Exception e){
            // If posting to the UI thread throws, the error is only logged and the callback never
            // fires.
            Log.e(TAG, "respondCheckPromotionFail exception : " , e);
        }
    }

    private void respondCheckPromotionSuccess(final Object context, final ResponseCheck responseCheck) {
        try {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The state is picked by priority: CGP_NONE by default, then
                    // CGP_PROMOTION_EXISTS for a promotion, then CGP_REWARD_REQUIRED when either
                    // reward flag is still set, which overrides the promotion state. Example:
                    // promotion true, reward false and install reward true gives
                    // CGP_REWARD_REQUIRED.
                    PromotionState promotionState = PromotionState.CGP_NONE;
                    HSPResult result = HSPResult.getResult("Promotion", HSPResult.SUCCESS);

                    if (responseCheck.isPromotionCheck()) {
                        promotionState = PromotionState.CGP_PROMOTION_EXISTS;
                    }
                    if (responseCheck.isRewardCheck() || responseCheck.isRewardCheckByInstall()) {
                        promotionState = PromotionState.CGP_REWARD_REQUIRED;
                    }

                    mCallback.onCheckPromotion(result, context, promotionState);
                }
            });

        } catch (Exception e){
            Log.e(TAG, "respondCheckPromotionSuccess exception : " , e);
        }
    }
}
