/*
 * Sends the install-reward completion for one promotion and keeps a local DB row, keyed by
 * promotion id and member number, in step with it. run first adjusts the row's status.
 * requestCompletePromotion then sends the request and blocks for up to eight seconds on this
 * command's lock. Last, run updates or deletes the row according to the server's result code.
 * Nothing is reported back to a caller; outcomes are only logged.
 */
package com.ixrorio.hsp.cgp.command;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.cgp.db.CGPDBManager;
import com.ixrorio.hsp.cgp.db.CGPDBObject;
import com.ixrorio.hsp.cgp.model.PromotionResultInfo;
import com.ixrorio.hsp.cgp.request.HttpRequest;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.core.HSPUiResHandler;
import com.ixrorio.hsp.core.MashupMessageUtil;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSingleGameRewardCompletedByInstall;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSingleGameRewardCompletedByInstall;

import java.util.Map;

public class CompleteInstallPromotionCommand extends CGPCommand {
    private final String TAG = "CompletePromotionCommand";
    /**
     * Lock of this command's one request, so a late reply to another command cannot wake its wait.
     */
    private final Object lock = new Object();

    public CompleteInstallPromotionCommand(Object request, Object context, long transactionID) {
        super(request, context, transactionID);
    }

    @Override
    public void run() {
        try {
       	 	if(checkRequestInstance()) {

       	 		// A missing or non-numeric promotionId throws NumberFormatException, which the
       	 		// catch only logs, so nothing is sent.
       	 		int promotionId = Integer.parseInt(mHttpRequest.parameterMap.get("promotionId"));

       	 		String[] keyData = {String.valueOf(promotionId), String.valueOf(HSPCore.getInstance().getMemberNo())};
       	 		CGPDBObject dbData = CGPDBManager.getInstance().selectData(ResourceUtil.getContext(), keyData);
       	 		// These status writes mirror CompletePromotionCommand. A row for another promotion
       	 		// leads to inserting status 2, and a matching row at status 1 moves to 3. That row
       	 		// is read again so the success branch sees 3. With no row, nothing is written
       	 		// before the request.
       	 		if(dbData != null && dbData.getPromoId() != promotionId) {
       	 			CGPDBManager.getInstance().insert(ResourceUtil.getContext(), new CGPDBObject(promotionId, String.valueOf(HSPCore.getInstance().getMemberNo()), 2));
       	 		} else  if(dbData != null && dbData.getPromoId() == promotionId && dbData.getStatus() == 1) {
       	 			CGPDBManager.getInstance().update(ResourceUtil.getContext(), new CGPDBObject(promotionId, String.valueOf(HSPCore.getInstance().getMemberNo()), 3));
       	 			dbData = CGPDBManager.getInstance().selectData(ResourceUtil.getContext(), keyData);
       	 		}

       	 		PromotionResultInfo result = requestCompletePromotion(mHttpRequest);

                if (result == null) {
                    Log.e(TAG, "No response from the CGP Server.");
                } else {
                    int status = result.getResult();
                	if(status == 0) {
                	    Log.d(TAG, "completeInstallReward success");
                	    // Example: a row for promotion 7 at status 1 becomes 3 before the request,
                	    // and a result of 0 sets it back to 1. Any other row state on success, no
                	    // row included, deletes by promotion id 7.
                	    if(dbData != null && dbData.getPromoId() == promotionId && dbData.getStatus() == 3) {
                	    	CGPDBManager.getInstance().update(ResourceUtil.getContext(), new CGPDBObject(promotionId, String.valueOf(HSPCore.getInstance().getMemberNo()), 1));
                	    } else {
                	    	CGPDBManager.getInstance().delete(ResourceUtil.getContext(), promotionId);
                	    }

                	} else if(status == 1) {
                		Log.e(TAG, "completeInstallReward error - Status : " + status);
                	} else {
                		Log.d(TAG, "completeInstallReward error - Status : " + status);
                	}
                }
       	 	}
        } catch (Exception e) {
            Log.e(TAG, "Fail to request the messsage notifying reward completion. " + e.getMessage(), e);
        }
    }

    private PromotionResultInfo requestCompletePromotion(HttpRequest httpRequest) {
        final PromotionResultInfo completeInfo = new PromotionResultInfo();

        HSPResHandler resHandler = new HSPUiResHandler() {
            @Override
            public void onReceive(Object context, HSPResult result, byte[] resData) {
                synchronized (lock) {
                    AnsSingleGameRewardCompletedByInstall ansMsg = new AnsSingleGameRewardCompletedByInstall();
                    MashupMessageUtil.load(ansMsg, resData);

                    completeInfo.setResult(ansMsg.result);
                    Log.d(TAG, "PromotionCompleteInfo: " + completeInfo);
                    lock.notify();
                }
            }

        };

        ReqSingleGameRewardCompletedByInstall reqMsg = new ReqSingleGameRewardCompletedByInstall();
        MashupMessageUtil.makeHeader(reqMsg.header);

        Map<String, String> parameterMap = httpRequest.parameterMap;
        // A missing key throws NumberFormatException into run's catch, after the DB writes above
        // are already made.
        reqMsg.memberNo = Long.valueOf(parameterMap.get("memberNo"));
        reqMsg.gameNo = Integer.valueOf(parameterMap.get("gameNo"));
        reqMsg.promotionId = Integer.valueOf(parameterMap.get("promotionId"));

        final long timeout = 8000;
        // The request is sent while lock is held, so onReceive cannot reach notify until wait
        // releases the monitor, and a quick reply is not lost before the wait starts.
        synchronized (lock) {
            MashupMessageUtil.request(reqMsg, resHandler);
            try {
                lock.wait(timeout);
            } catch (InterruptedException e) {
                Log.e(TAG, "requestCGPServer exception : ", e);
            }

            // completeInfo is returned whether the reply came or the eight seconds ran out; on a
            // timeout it keeps its initial result.
            return completeInfo;
        }
    }

}
