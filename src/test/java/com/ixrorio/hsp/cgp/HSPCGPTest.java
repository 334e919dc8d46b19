/*
 * Tests the cross-game promotion API HSPCGP against the stub PromotionServer. setUp builds an
 * activity, initializes HSPCore as member 700001, reads the game number and starts the server.
 * Each test sets an offer with setOffer, installs packages or stops the server, and calls
 * checkPromotion, the complete and delete calls, launchPromotion or sendCustomData. It then checks
 * the callback's result and state, the PromotionInfo, what the server recorded and the status of
 * the local database row. The tests observe row status 1 after a failed completePromotion, 2 after
 * a failed completeInstallPromotion, 3 after both, and 0 once the row is gone.
 */
package com.ixrorio.hsp.cgp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.cgp.db.CGPDBManager;
import com.ixrorio.hsp.cgp.model.PromotionInfo;
import com.ixrorio.hsp.cgp.model.PromotionState;
import com.ixrorio.hsp.stub.PromotionServer;
import com.ixrorio.hsp.ui.HSPUiActivity;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.xdr.hsp13.response.Promotion;

import java.net.BindException;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HSPCGPTest {
	/**
	 * The logged-in member, also the key of the server's completion records and of the local rows
	 * read by rowStatus.
	 */
	private static final long MEMBER = 700001L;

	/**
	 * One server per test; it may be stopped and started again within a test through startServer.
	 */
	private final PromotionServer server = new PromotionServer();
	private Activity activity;
	private int gameNo;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		HSPCore.initialize(activity);
		HSPCore.getInstance().setMember(MEMBER, "member");
		gameNo = HSPCore.getInstance().getGameNo();
		startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Retries a busy port up to 41 attempts, 500 ms apart, so about 20 s; restarts inside a test
	 * go through it too.
	 */
	private void startServer() throws Exception {
		for (int i = 0; ; i++) {
			try {
				server.start();
				return;
			} catch (BindException e) {
				if (i == 40) throw e; // the port is busy (another run): wait a little
				Thread.sleep(500);
			}
		}
	}

	/** Idles the main looper until the condition holds (at most 20 s). */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		// At most 2000 rounds of 10 ms plus idling, so about 20 s; unlike
		// LoginTestSupport.idleUntil it does not idle once more after the condition holds.
		for (int i = 0; !condition.getAsBoolean(); i++) {
			assertTrue("timed out", i < 2000);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Checks the promotion: {result, state}, asserting the answer came on the UI thread. */
	private Object[] check() throws InterruptedException {
		// got[0] takes the result and got[1] the state; checkPromotion itself must return true,
		// and the callback checks it runs on the main looper with the test's activity as context.
		final Object[] got = new Object[2];
		assertTrue(HSPCGP.checkPromotion(activity, (result, context, state) -> {
			assertSame(Looper.getMainLooper(), Looper.myLooper());
			assertSame(activity, context);
			got[0] = result;
			got[1] = state;
		}));
		await(() -> got[0] != null);
		return got;
	}

	/**
	 * The failure message is the result's own text, so a failed check shows its code.
	 */
	private void assertChecked(PromotionState expected) throws InterruptedException {
		Object[] got = check();
		assertTrue(got[0].toString(), ((HSPResult) got[0]).isSuccess());
		assertEquals(expected, got[1]);
	}

	/**
	 * Reads the row keyed by promotion id and member, both passed as strings.
	 */
	private int rowStatus(int promotionId) {
		return CGPDBManager.getInstance().selectData(activity, new String[] { "" + promotionId, "" + MEMBER }).getStatus();
	}

	/**
	 * A promotion named "r" + id with a jpg image, carrying a reward code and value.
	 */
	private Promotion reward(int id, String pkg, String code, int value) {
		Promotion p = server.newPromotion(id, pkg, "r" + id, "jpg");
		p.rewardCode = code;
		p.rewardValue = value;
		return p;
	}

	/**
	 * Registers the package with the shadow package manager so the SDK sees that game as
	 * installed.
	 */
	private void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	@Test
	public void promotionIsShownAndOpenedUntilItsGameIsInstalled() throws Exception {
		// Promotion 11 is offered in the first slot with no rewards, for a game that is not
		// installed.
		Promotion promo = server.newPromotion(11, "com.other.game", "p11", "png");
		server.setOffer(gameNo, promo, null, null, 0, 0);

		assertChecked(PromotionState.CGP_PROMOTION_EXISTS);
		PromotionInfo info = HSPCGP.getPromotionInfo();
		assertEquals(11, info.getPromotionId());
		assertEquals(promo.bubbleText, info.getPromotionText());
		assertEquals(promo.buttonUrl, info.getButtonUrl());
		assertEquals(promo.bannerPortUrl, info.getPromotionBannerPortUrl());
		assertEquals(promo.promoPageUrl, info.getPromotionUrl());
		assertNotNull(info.getButtonImg());
		assertNotNull(info.getPromotionBannerPortImg());
		assertNotNull(info.getPromotionBannerLandImg());
		// Waits until the server has counted exactly one report for promotion 11 under the second
		// argument 1.
		await(() -> server.getBIReportCount(11, 1) == 1);

		// the promotion page opens in the SDK's web view
		assertTrue(HSPCGP.launchPromotion(activity));
		// launchPromotion starts HSPUiActivity; the test builds it from the started intent as the
		// system would, and its webview loads the promotion page URL.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(HSPUiActivity.class.getName(), started.getComponent().getClassName());
		Activity ui = Robolectric.buildActivity(HSPUiActivity.class, started).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("webview", HSPUiLauncher.getInstance().getCurrentView().getAction());
		assertEquals(promo.promoPageUrl, shadowOf(findWebView(ui.getWindow().getDecorView())).getLastLoadedUrl());
		// Closes the screens before the next check.
		HSPUiLauncher.getInstance().closeAllView();
		shadowOf(Looper.getMainLooper()).idle();

		// the promoted game is installed and earlier installers get nothing: no promotion, nothing to open
		install("com.other.game");
		// Once the promoted game is installed the check answers CGP_NONE, the info resets to id 0
		// and an empty URL, and launchPromotion returns false.
		assertChecked(PromotionState.CGP_NONE);
		assertEquals(0, HSPCGP.getPromotionInfo().getPromotionId());
		assertEquals("", HSPCGP.getPromotionInfo().getPromotionUrl());
		assertFalse(HSPCGP.launchPromotion(activity));
	}

	/**
	 * Depth-first search for the first WebView under the view, or null if there is none.
	 */
	private static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = findWebView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void nothingOfferedIsNoneAndUnservedImagesAreAnError() throws Exception {
		// With nothing offered the check succeeds with CGP_NONE and an empty PromotionInfo: id 0,
		// empty text.
		assertChecked(PromotionState.CGP_NONE);
		assertEquals(0, HSPCGP.getPromotionInfo().getPromotionId());
		assertEquals("", HSPCGP.getPromotionInfo().getPromotionText());

		Promotion promo = server.newPromotion(12, "com.other.game", "p12", "png");
		// All three image URLs point at a path the stub does not serve, so the check fails with
		// code 1004 while the state stays CGP_NONE.
		promo.buttonUrl = promo.bannerPortUrl = promo.bannerLandUrl = "http://127.0.0.1:18080/none.png";
		server.setOffer(gameNo, promo, null, null, 0, 0);
		Object[] got = check();
		assertEquals(1004, ((HSPResult) got[0]).getCode());
		assertEquals(PromotionState.CGP_NONE, got[1]);

		// server down: an error, not "no promotion"
		server.stop();
		// A stopped server gives code 1001, an error rather than a successful "no promotion".
		assertEquals(1001, ((HSPResult) check()[0]).getCode());
	}

	@Test
	public void rewardIsRequiredCompletedDeletedAndCompletedAgainAfterServerDown() throws Exception {
		// Reward only, and its game is not installed, so it is dropped: CGP_NONE, and nothing is
		// completed on the server.
		server.setOffer(gameNo, null, reward(21, "com.reward.game", "gold", 100), null, 0, 0);
		// promotion type 0: a reward whose game is not installed is dropped
		assertChecked(PromotionState.CGP_NONE);
		assertFalse(server.isCompleted(MEMBER, 21, false));

		// After install the same offer is a required reward, and the info carries its code "gold"
		// and value 100.
		install("com.reward.game");
		assertChecked(PromotionState.CGP_REWARD_REQUIRED);
		PromotionInfo info = HSPCGP.getPromotionInfo();
		assertEquals(21, info.getPromotionId());
		assertEquals("gold", info.getRewardCode());
		assertEquals(100, info.getRewardValue());
		assertNotNull(info.getButtonImg());

		// completed on the server, the local row is gone
		assertTrue(HSPCGP.completePromotion(activity));
		// A successful complete is recorded on the server and removes the row, read as status 0.
		await(() -> server.isCompleted(MEMBER, 21, false) && rowStatus(21) == 0);

		// the record deleted, the reward is offered again
		assertTrue(HSPCGP.deletePromotion(activity));
		// Deleting clears the server's record, so the next check offers the reward again.
		await(() -> !server.isCompleted(MEMBER, 21, false));
		assertChecked(PromotionState.CGP_REWARD_REQUIRED);

		// server down: the row stays at 1 (the check after it runs once the complete is done)
		server.stop();
		// completePromotion still returns true with the server down; check() waits for its own
		// callback, which comes after the failed complete, so the row reads 1 without a race.
		assertTrue(HSPCGP.completePromotion(activity));
		check();
		assertEquals(1, rowStatus(21));
		assertFalse(server.isCompleted(MEMBER, 21, false));

		// back up: the next check completes it again and does not report the reward
		startServer();
		// Back up, the check reports CGP_NONE and completes the pending reward in the background;
		// a second check stays CGP_NONE because the reward is done.
		assertChecked(PromotionState.CGP_NONE);
		await(() -> server.isCompleted(MEMBER, 21, false) && rowStatus(21) == 0);
		assertChecked(PromotionState.CGP_NONE);
	}

	@Test
	public void rewardsNotToReportAreCompletedInTheBackground() throws Exception {
		// a reward of value 0 is completed at once and not reported
		server.setOffer(gameNo, null, reward(41, "com.reward.game", "none", 0), null, 0, 1);
		assertChecked(PromotionState.CGP_NONE);
		await(() -> server.isCompleted(MEMBER, 41, false));
		assertEquals(0, HSPCGP.getPromotionInfo().getPromotionId());

		// a reward and an install reward of one promotion, completed while the server is down: status 2, then 3
		server.setOffer(gameNo, null, reward(31, "com.reward.game", "gold", 5), reward(31, "com.reward.game", "gem", 7), 0, 1);
		assertChecked(PromotionState.CGP_REWARD_REQUIRED);
		assertEquals("gem", HSPCGP.getPromotionInfo().getRewardCode_install());
		assertEquals(7, HSPCGP.getPromotionInfo().getRewardValue_install());
		server.stop();
		// With the server down, the failed install complete leaves status 2; the failed reward
		// complete then makes it 3.
		assertTrue(HSPCGP.completeInstallPromotion(activity));
		await(() -> rowStatus(31) == 2);
		assertTrue(HSPCGP.completePromotion(activity));
		check(); // runs once both completes have failed
		assertEquals(3, rowStatus(31));

		// back up: both are completed without being reported, and the row is gone
		startServer();
		// Back up, both completions reach the server, the install one with the flag true, without
		// the reward being reported, and the row goes.
		assertChecked(PromotionState.CGP_NONE);
		await(() -> server.isCompleted(MEMBER, 31, false) && server.isCompleted(MEMBER, 31, true) && rowStatus(31) == 0);
	}

	/** Completing one reward of a promotion while the other is pending locally keeps the other's row. */
	@Test
	public void completingOneRewardKeepsTheOthersRow() throws Exception {
		// The reward complete fails and leaves status 1; the install complete then succeeds, and
		// the row stays at 1 rather than being removed or raised to 3.
		server.setOffer(gameNo, null, reward(51, "com.reward.game", "gold", 5), reward(51, "com.reward.game", "gem", 7), 0, 1);
		assertChecked(PromotionState.CGP_REWARD_REQUIRED);
		server.stop();
		assertTrue(HSPCGP.completePromotion(activity));
		check(); // runs once the complete has failed
		assertEquals(1, rowStatus(51));
		startServer();
		assertTrue(HSPCGP.completeInstallPromotion(activity));
		await(() -> server.isCompleted(MEMBER, 51, true) && rowStatus(51) != 3);
		assertEquals(1, rowStatus(51));

		// The mirror case: a failed install complete leaves 2, and a successful reward complete
		// keeps it at 2.
		server.setOffer(gameNo, null, reward(52, "com.reward.game", "gold", 5), reward(52, "com.reward.game", "gem", 7), 0, 1);
		assertChecked(PromotionState.CGP_REWARD_REQUIRED);
		server.stop();
		assertTrue(HSPCGP.completeInstallPromotion(activity));
		check();
		assertEquals(2, rowStatus(52));
		startServer();
		assertTrue(HSPCGP.completePromotion(activity));
		await(() -> server.isCompleted(MEMBER, 52, false) && rowStatus(52) != 3);
		assertEquals(2, rowStatus(52));
	}

	@Test
	public void customDataReachesTheServer() throws Exception {
		final HSPResult[] got = new HSPResult[1];
		// The callback must run on the main looper; the server then holds 120 for this member
		// under the key "score".
		assertTrue(HSPCGP.sendCustomData("score", 120, result -> {
			assertSame(Looper.getMainLooper(), Looper.myLooper());
			got[0] = result;
		}));
		await(() -> got[0] != null);
		assertTrue(got[0].isSuccess());
		assertEquals(Long.valueOf(120), server.getCustomData(MEMBER, "score"));
	}
}
