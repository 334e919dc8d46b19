/*
 * Asks the CGP server to delete the promotion record for the member and promotion named in the
 * request parameters. It blocks for up to eight seconds on this command's lock for the reply, then
 * logs whether the result code was 0. No local DB is touched and no caller is called back.
 */
package com.ixrorio.hsp.cgp.command;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.cgp.model.PromotionResultInfo;
import com.ixrorio.hsp.cgp.request.HttpRequest;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.core.HSPUiResHandler;
import com.ixrorio.hsp.core.MashupMessageUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.xdr.hsp13.request.ReqDeletePromotionRecord;
import com.ixrorio.hsp.xdr.hsp13.response.AnsDeletePromotionRecord;

import java.util.Map;

public class DeletePromotionCommand extends CGPCommand {
    private final String TAG = "CompletePromotionCommand";
    /**
     * Lock of this command's one request, so a late reply to another command cannot wake its wait;
     * the TAG reuses the complete command's name, so logs from both share a tag.
     */
    private final Object lock = new Object();

    public DeletePromotionCommand(Object request, Object context, long transactionID) {
        super(request, context, transactionID);
    }

    @Override
    public void run() {
        try {
       	 	if(checkRequestInstance()) {
       	 		// Runs only when checkRequestInstance() returns true; otherwise the command ends
       	 		// silently.
       	 		PromotionResultInfo result = requestDeletePromotion(mHttpRequest);

                if (result == null) {
                    Log.e(TAG, "No response from the CGP Server.");
                } else {
                    int status = result.getResult();
                	// Only 0 counts as success; every other code is logged as an error.
                	if(status == 0) {
                	    Log.d(TAG, "DeletePromotionCommand success");
                	} else {
                		Log.e(TAG, "DeletePromotionCommand error - Status : " + status);
                	}
                }
       	 	}
        } catch (Exception e) {
            Log.e(TAG, "Fail to request the messsage notifying reward completion. " + e.getMessage(), e);
        }
    }

    private PromotionResultInfo requestDeletePromotion(HttpRequest httpRequest) {
        final PromotionResultInfo deleteInfo = new PromotionResultInfo();

        HSPResHandler resHandler = new HSPUiResHandler() {
            @Override
            public void onReceive(Object context, HSPResult result, byte[] resData) {
                synchronized (lock) {
                	AnsDeletePromotionRecord ansMsg = new AnsDeletePromotionRecord();
                    MashupMessageUtil.load(ansMsg, resData);

                    deleteInfo.setResult(ansMsg.result);
                    Log.d(TAG, "requestDeletePromotion: " + deleteInfo);
                    lock.notify();
                }
            }

        };

        ReqDeletePromotionRecord reqMsg = new ReqDeletePromotionRecord();
        MashupMessageUtil.makeHeader(reqMsg.header);

        Map<String, String> parameterMap = httpRequest.parameterMap;
        // Only memberNo and promotionId are sent. A missing or non-numeric value throws
        // NumberFormatException into run's catch before any request.
        reqMsg.memberNo = Long.valueOf(parameterMap.get("memberNo"));
        reqMsg.promotionId = Integer.valueOf(parameterMap.get("promotionId"));
        Log.d(TAG, "reqMsg : requestDeletePromotion : memberNo " + reqMsg.memberNo);
        Log.d(TAG, "reqMsg : requestDeletePromotion :  promotionId " + reqMsg.promotionId);
        final long timeout = 8000;
        // The request goes out while lock is held, so the handler's notify cannot run before wait
        // releases the monitor, and a fast reply still ends the wait.
        synchronized (lock) {
            MashupMessageUtil.request(reqMsg, resHandler);
            try {
                lock.wait(timeout);
            } catch (InterruptedException e) {
                Log.e(TAG, "requestDeletePromotion exception : ", e);
            }

            // deleteInfo is returned after a reply or after the 8000 ms timeout; in the timeout
            // case it keeps its initial result.
            return deleteInfo;
        }
    }

}
