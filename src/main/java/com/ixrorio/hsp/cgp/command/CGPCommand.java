package com.ixrorio.hsp.cgp.command;

import com.ixrorio.hsp.cgp.request.HttpRequest;
import com.ixrorio.hsp.util.Log;

/**
 * One promotion request, run on the service's worker thread: the request, the caller's context and a transaction id.
 */
public abstract class CGPCommand implements Runnable {
	private static final String TAG = "CGPCommand";

	protected final Object mRequest;
	protected final Object mContext;
	/**
	 * Comes from CGPService's counter, which starts at 1 and grows with each request. Here it
	 * appears only in the log.
	 */
	protected final long mTransactionID;
	/** The request as an {@link HttpRequest}, set by {@link #checkRequestInstance()}. */
	protected HttpRequest mHttpRequest;

	public CGPCommand(Object request, Object context, long transactionID) {
		mRequest = request;
		mContext = context;
		mTransactionID = transactionID;
	}

	/**
	 * Casts the request to {@link #mHttpRequest}; false (and nothing is sent) when it is no HttpRequest.
	 */
	protected boolean checkRequestInstance() {
		// A null request is not an HttpRequest either, so it fails this check as well.
		if (mRequest instanceof HttpRequest) {
			mHttpRequest = (HttpRequest) mRequest;
			return true;
		}
		Log.e(TAG, "Request is not an HttpRequest : " + mRequest + " (transaction " + mTransactionID + ")");
		return false;
	}
}
