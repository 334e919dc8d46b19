package com.ixrorio.hsp.auth.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.OAuthData;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The blocking logins behind the login service. They run on the game's worker thread (never the UI thread,
 * which the screens and the answers need) and return when the login ends.
 */
public final class HSPSilosService {

	private static final String TAG = "HSPSilosService";
	private static final String DOMAIN = "LOGINSERVICE";
	/** Code of the result of a login whose screens were closed without a login. */
	private static final int CODE_CANCELED = -2;
	/**
	 * The interval at which silosLogin checks whether the screens are still open.
	 */
	private static final long POLL_MS = 100;

	private static final Object sLock = new Object();
	/** The result a screen gave with setLoginResult during the current login, or null. */
	private static HSPResult sGivenResult;
	/** The answer of the last login made during the current login, or null. */
	private static HSPResult sLoginResult;
	private static volatile String sExtraData;

	private HSPSilosService() {
	}

	/**
	 * Logs in with the screens: shows the welcome screen and waits until the screens close, then returns the
	 * result setLoginResult gave, else the answer of the last login made on the screens, else a cancel. A login
	 * that is not manual returns at once when a member is logged in already.
	 */
	public static HSPResult silosLogin(Activity activity, boolean manual) {
		// A non-manual login with a member already set succeeds without showing screens. A manual
		// login always shows them.
		if (!manual && HSPCore.getInstance().getMemberNo() != 0) {
			return HSPResult.getSuccessResult(DOMAIN);
		}
		// Both results are cleared under the lock, so a result from an earlier login is never
		// returned for this one.
		synchronized (sLock) {
			sGivenResult = null;
			sLoginResult = null;
		}
		HSPUiLauncher launcher = HSPUiLauncher.getInstance();
		// The activity is switched only when no screen is open, so an open screen keeps its
		// activity.
		if (activity != null && launcher.getCurrentView() == null) {
			ResourceUtil.setActivity(activity);
		}
		launcher.launch(HSPUiFactory.getUiUri("auth.welcome"));
		try {
			// Polls every 100 ms. Called on the UI thread, this loop could never end, because the
			// screens close there.
			while (launcher.getCurrentView() != null) {
				Thread.sleep(POLL_MS);
			}
			// a screen closing on the UI thread may give its result right after it closed: read it behind that
			final CountDownLatch uiDone = new CountDownLatch(1);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					uiDone.countDown();
				}
			});
			// Returns only after the posted task ran. By then every UI task queued before it has
			// run too, because the main looper runs its tasks in order.
			while (!uiDone.await(POLL_MS, TimeUnit.MILLISECONDS)) {
				// waits for the UI thread
			}
		} catch (InterruptedException e) {
			// An interrupt ends the wait early. The flag is restored, and the results as they
			// stand now are returned.
			Thread.currentThread().interrupt();
		}
		synchronized (sLock) {
			// A result given through setLoginResult wins over the last login answer. If there is
			// neither, the login counts as canceled (code -2).
			HSPResult result = sGivenResult != null ? sGivenResult : sLoginResult;
			Log.d(TAG, "silosLogin: " + result);
			return result != null ? result : HSPResult.getResult(DOMAIN, CODE_CANCELED, "Login canceled");
		}
	}

	/** Logs in with the idp's OAuth data without screens and returns the answer. */
	public static HSPResult silosOAuthLogin(Activity activity, String idp, OAuthData auth) {
		final HSPResult[] answer = new HSPResult[1];
		final CountDownLatch done = new CountDownLatch(1);
		HSPLoginService.loginByOAuth(idp, auth, new HSPResHandler() {
			@Override
			public void onReceive(Object context, HSPResult result, byte[] resData) {
				answer[0] = result;
				done.countDown();
			}
		});
		try {
			// Waits with no timeout. The answer arrives on the UI thread, so calling this there
			// would block forever.
			done.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			// Returns a cancel without the answer. That answer may still arrive later and set the
			// member.
			return HSPResult.getResult(DOMAIN, CODE_CANCELED, "Login interrupted");
		}
		return answer[0];
	}

	/**
	 * Gives the result the current login returns, and closes the screens left so that it ends.
	 */
	public static void setLoginResult(HSPResult result) {
		synchronized (sLock) {
			// Stored before the screens close. The polling in silosLogin therefore finds it once
			// they are gone.
			sGivenResult = result;
		}
		HSPUiLauncher.getInstance().closeAllView();
	}

	/** The extra data sent with the last OAuth login or mapping. */
	public static String getExtraData() {
		return sExtraData;
	}

	static void setExtraData(String extraData) {
		sExtraData = extraData;
	}

	static void onLoginAnswer(HSPResult result) {
		// Called for every login answer, even outside a silos login; silosLogin clears it when it
		// starts.
		synchronized (sLock) {
			sLoginResult = result;
		}
	}
}
