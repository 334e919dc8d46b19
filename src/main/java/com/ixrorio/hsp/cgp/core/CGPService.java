package com.ixrorio.hsp.cgp.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.cgp.HSPCGP;
import com.ixrorio.hsp.cgp.command.CGPCommand;
import com.ixrorio.hsp.cgp.command.CheckPromotionCommand;
import com.ixrorio.hsp.cgp.command.CompleteInstallPromotionCommand;
import com.ixrorio.hsp.cgp.command.CompletePromotionCommand;
import com.ixrorio.hsp.cgp.command.DeletePromotionCommand;
import com.ixrorio.hsp.cgp.model.PromotionInfo;
import com.ixrorio.hsp.cgp.request.HttpRequest;
import com.ixrorio.hsp.cgp.response.CGPResponse;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.core.HSPUiResHandler;
import com.ixrorio.hsp.core.MashupMessageUtil;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.xdr.hsp13.request.ReqReportBI;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSendCustomData;
import com.ixrorio.hsp.xdr.hsp13.response.AnsReportBI;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSendCustomData;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The promotion service behind {@link HSPCGP}. Commands run one after another on one worker thread (they block up to
 * 8 s waiting for the server), so a command queued by another (a reward completed during a check) runs after it. Keeps
 * the current promotion, the server's last answer and the image download results.
 */
public final class CGPService {
	private static final String TAG = "CGPService";
	private static final String DOMAIN = "Promotion";

	private static final CGPService instance = new CGPService();

	/**
	 * A single daemon thread runs the commands in the order they were queued, never two at once.
	 * Being a daemon, it does not keep the process alive.
	 */
	private final ExecutorService mWorker = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "HSPCGP");
		t.setDaemon(true);
		return t;
	});
	/**
	 * Each request takes the next id, starting at 1.
	 */
	private final AtomicLong mTransactionID = new AtomicLong();

	/**
	 * These three are replaced whole, never changed in place. They are volatile so the worker
	 * thread and the callers see the newest object.
	 */
	private volatile PromotionInfo mPromotionInfo = new PromotionInfo();
	private volatile CGPResponse mCgpResponse = new CGPResponse();
	/**
	 * Starts as an empty array; setImageInfo stores whatever it is given.
	 */
	private volatile String[] mImageInfo = new String[0];

	private CGPService() {
	}

	public static CGPService getInstance() {
		return instance;
	}

	/** The current promotion; an empty one when there is none, never null. */
	public PromotionInfo getPromotionInfo() {
		return mPromotionInfo;
	}

	public void setPromotionInfo(PromotionInfo promotionInfo) {
		// A null becomes an empty promotion, so getPromotionInfo never returns null.
		mPromotionInfo = promotionInfo == null ? new PromotionInfo() : promotionInfo;
	}

	public void setCgpResponse(CGPResponse cgpResponse) {
		mCgpResponse = cgpResponse;
	}

	/** The download results of the last check's images (see ImageDownloadUtil.getResult). */
	public void setImageInfo(String[] imageInfo) {
		mImageInfo = imageInfo;
	}

	/** The member and game of every request, as they are now. */
	private static HttpRequest newRequest() {
		HttpRequest request = new HttpRequest();
		// Read at each request, so a request made before any login sends memberNo "0".
		request.parameterMap.put("memberNo", String.valueOf(HSPCore.getInstance().getMemberNo()));
		request.parameterMap.put("gameNo", String.valueOf(HSPCore.getInstance().getGameNo()));
		return request;
	}

	/** A request naming the current promotion, or null when there is none. */
	private HttpRequest newPromotionRequest() {
		int promotionId = mPromotionInfo.getPromotionId();
		// Promotion id 0 belongs to the empty promotion. Complete, install complete and delete
		// therefore send nothing until a promotion with an id has been set.
		if (promotionId == 0) {
			Log.e(TAG, "No promotion to report.");
			return null;
		}
		HttpRequest request = newRequest();
		request.parameterMap.put("promotionId", String.valueOf(promotionId));
		return request;
	}

	private boolean run(CGPCommand command) {
		try {
			// Queued, not run here. A true result means only that the worker took the command.
			mWorker.execute(command);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "Cannot run " + command, e);
			return false;
		}
	}

	public boolean checkPromotion(Context context, HSPCGP.CheckPromotionCB callback) {
		// With a null context or callback, nothing is queued and the result is false. The context
		// supplies the game version, and the callback goes to the command.
		if (context == null || callback == null) {
			return false;
		}
		HttpRequest request = newRequest();
		request.parameterMap.put("gameVersion", getGameVersion(context));
		// The device's API level, e.g. "30", is sent as deviceInfo.
		request.parameterMap.put("deviceInfo", String.valueOf(Build.VERSION.SDK_INT));
		return run(new CheckPromotionCommand(request, context, mTransactionID.incrementAndGet(), callback));
	}

	public boolean completePromotion(Context context) {
		HttpRequest request = newPromotionRequest();
		if (request == null) {
			return false;
		}
		// Sends "false" for the plain reward; completeInstallPromotion sends "true" on an
		// otherwise identical request.
		request.parameterMap.put("rewardInfoByInstall", "false");
		return run(new CompletePromotionCommand(request, context, mTransactionID.incrementAndGet()));
	}

	public boolean completeInstallPromotion(Context context) {
		HttpRequest request = newPromotionRequest();
		if (request == null) {
			return false;
		}
		request.parameterMap.put("rewardInfoByInstall", "true");
		return run(new CompleteInstallPromotionCommand(request, context, mTransactionID.incrementAndGet()));
	}

	public boolean deletePromotion(Context context) {
		HttpRequest request = newPromotionRequest();
		// When there is no promotion, nothing is queued and the result is false.
		return request != null && run(new DeletePromotionCommand(request, context, mTransactionID.incrementAndGet()));
	}

	/** Sends the custom value of the member; the callback gets the server's result on the UI thread. */
	public boolean sendCustomData(String customKey, long customVal, final HSPCGP.HSPSendCustomDataCB callback) {
		// A null or empty key returns false and sends nothing. A true result means only that the
		// request was made.
		if (TextUtils.isEmpty(customKey)) {
			return false;
		}
		ReqSendCustomData req = new ReqSendCustomData();
		MashupMessageUtil.makeHeader(req.header);
		req.memberNo = HSPCore.getInstance().getMemberNo();
		req.gameNo = HSPCore.getInstance().getGameNo();
		req.key = customKey;
		req.value = customVal;
		MashupMessageUtil.request(req, new HSPUiResHandler() {
			@Override
			public void onReceive(Object context, HSPResult result, byte[] resData) {
				if (result.isSuccess()) {
					AnsSendCustomData ans = new AnsSendCustomData();
					MashupMessageUtil.load(ans, resData);
					result = HSPResult.getResult(DOMAIN, ans.result);
				}
				// The callback may be null; the request is still sent, and its answer is dropped.
				if (callback != null) {
					callback.onSendCustomData(result);
				}
			}
		});
		return true;
	}

	/** Reports a BI event (1: impression) of the current promotion; the answer is only logged. */
	public void reportBI(int type) {
		ReqReportBI req = new ReqReportBI();
		MashupMessageUtil.makeHeader(req.header);
		req.memberNo = HSPCore.getInstance().getMemberNo();
		req.gameNo = HSPCore.getInstance().getGameNo();
		// The id at the time of the call; it is 0 when no promotion is current.
		req.promotionId = mPromotionInfo.getPromotionId();
		req.type = type;
		MashupMessageUtil.request(req, new HSPResHandler() {
			@Override
			public void onReceive(Object context, HSPResult result, byte[] resData) {
				// The answer only goes to the log; nothing waits for it.
				AnsReportBI ans = new AnsReportBI();
				MashupMessageUtil.load(ans, resData);
				Log.d(TAG, "reportBI(" + req.type + ") : " + result + ", result " + ans.result);
			}
		});
	}

	/** Whether the game of that package is installed on the device. */
	public boolean checkGameInstallation(String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			// Flags 0 checks only whether the package is present. NameNotFoundException means it
			// is not installed.
			ResourceUtil.getContext().getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Opens the current promotion's page in the SDK's web view; false when there is no promotion page. */
	public boolean launchPromotion(Activity activity) {
		String url = mPromotionInfo.getPromotionUrl();
		if (TextUtils.isEmpty(url)) {
			Log.e(TAG, "No promotion to launch.");
			return false;
		}
		// A null activity keeps the one set before.
		if (activity != null) {
			ResourceUtil.setActivity(activity);
		}
		HSPUiUri uri = HSPUiFactory.getUiUri("webview");
		uri.setParameter("weburl", url);
		HSPUiLauncher.getInstance().launch(uri);
		return true;
	}

	private static String getGameVersion(Context context) {
		try {
			// The manifest may give no versionName. A null versionName or an unknown package sends
			// "" as gameVersion.
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return version == null ? "" : version;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
