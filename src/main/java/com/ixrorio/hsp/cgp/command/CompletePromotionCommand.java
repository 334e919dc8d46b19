/*
 * Sends the single-game reward completion for one promotion and keeps a local DB row, keyed by
 * promotion id and member number, in step with it. run adjusts the row's status before the
 * request. requestCompletePromotion blocks for up to eight seconds on this command's lock for the
 * reply. run then updates or deletes the row according to the result code, and only logs the
 * outcome.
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
import com.ixrorio.hsp.xdr.hsp13.request.ReqSingleGameRewardCompleted;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSingleGameRewardCompleted;

import java.util.Map;

public class CompletePromotionCommand extends CGPCommand {
    private final String TAG = "CompletePromotionCommand";
    /**
     * Belongs to this command only, so its wait is paired with its own reply handler.
     */
    private final Object lock = new Object();

    public CompletePromotionCommand(Object request, Object context, long transactionID) {
        super(request, context, transactionID);
    }

    @Override
    public void run() {
        try {
       	 	if(checkRequestInstance()) {
                // Parse failures here throw NumberFormatException, which the catch below only
                // logs, so no request is sent.
                int promotionId = Integer.parseInt(mHttpRequest.parameterMap.get("promotionId"));
                boolean isInstall = Boolean.parseBoolean(mHttpRequest.parameterMap.get("rewardInfoByInstall"));
       	 		String[] keyData = {String.valueOf(promotionId), String.valueOf(HSPCore.getInstance().getMemberNo())};
       	 		CGPDBObject dbData = CGPDBManager.getInstance().selectData(ResourceUtil.getContext(), keyData);

       	 		// These writes mirror the install command. A row for another promotion leads to
       	 		// inserting status 1, and a matching row at status 2 moves to 3 and is read again,
       	 		// so the success branch sees 3. With no row, nothing is written first.
       	 		if(dbData != null && dbData.getPromoId() != promotionId) {
       	 		    CGPDBManager.getInstance().insert(ResourceUtil.getContext(), new CGPDBObject(promotionId, String.valueOf(HSPCore.getInstance().getMemberNo()), 1));
       	 		} else  if(dbData != null && dbData.getPromoId() == promotionId && dbData.getStatus() == 2) {
       	 			CGPDBManager.getInstance().update(ResourceUtil.getContext(), new CGPDBObject(promotionId, String.valueOf(HSPCore.getInstance().getMemberNo()), 3));
       	 			dbData = CGPDBManager.getInstance().selectData(ResourceUtil.getContext(), keyData);
       	 		}

       	 		PromotionResultInfo result = requestCompletePromotion(mHttpRequest);

                if (result == null) {
                    Log.e(TAG, "No response from the CGP Server.");
                } else {
                    int status = result.getResult();
                	if(status == 0) {
                	    Log.d(TAG, "completeReward success");
                	    // Example: a row for promotion 7 at status 2 becomes 3 before the request,
                	    // and a result of 0 returns it to 2. Any other state on success, no row
                	    // included, deletes by promotion id 7.
                	    if(dbData != null && dbData.getPromoId() == promotionId && dbData.getStatus() == 3) {
                	    	CGPDBManager.getInstance().update(ResourceUtil.getContext(), new CGPDBObject(promotionId, String.valueOf(HSPCore.getInstance().getMemberNo()), 2));
                	    } else {
                	    	CGPDBManager.getInstance().delete(ResourceUtil.getContext(), promotionId);
                	    }
                	} else if(status == 1) {
                		Log.e(TAG, "completeReward error or one reward completed - Status : " + status);
                	} else {
                		Log.d(TAG, "completeReward error or one reward completed - Status : " + status);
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
                    AnsSingleGameRewardCompleted ansMsg = new AnsSingleGameRewardCompleted();
                    MashupMessageUtil.load(ansMsg, resData);

                    completeInfo.setResult(ansMsg.result);
                    Log.d(TAG, "PromotionCompleteInfo: " + completeInfo);
                    lock.notify();
                }
            }

        };

        ReqSingleGameRewardCompleted reqMsg = new ReqSingleGameRewardCompleted();
        MashupMessageUtil.makeHeader(reqMsg.header);

        Map<String, String> parameterMap = httpRequest.parameterMap;
        // A missing key throws NumberFormatException into run's catch, after the DB writes above.
        reqMsg.memberNo = Long.valueOf(parameterMap.get("memberNo"));
        reqMsg.gameNo = Integer.valueOf(parameterMap.get("gameNo"));
        reqMsg.promotionId = Integer.valueOf(parameterMap.get("promotionId"));

        final long timeout = 8000;
        // Holding lock while sending keeps onReceive from calling notify before wait has released
        // the monitor, so an early reply still wakes this thread.
        synchronized (lock) {
            MashupMessageUtil.request(reqMsg, resHandler);
            try {
                lock.wait(timeout);
            } catch (InterruptedException e) {
                Log.e(TAG, "requestCGPServer exception : ", e);
            }

            // The same object is returned on a reply or after the 8000 ms wait; on a timeout it
            // holds its initial result.
            return completeInfo;
        }
    }

}
