/*
 * Robolectric tests of login through the SDK screens. A LoginTestSupport helper is set up before
 * and torn down after each test, runs login on a worker thread, finds screen views by resource
 * name and waits with idleUntil for the result.
 */
package com.ixrorio.hsp.auth.login.globalgame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.CheckBox;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.OAuthData;
import com.ixrorio.hsp.auth.login.LoginService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlobalGameLoginServiceTest {

	private final LoginTestSupport t = new LoginTestSupport();

	@Before
	public void setUp() throws Exception {
		t.start();
	}

	@After
	public void tearDown() {
		t.stop();
	}

	/** The welcome screen, agreement, guest login, OK: login returns success with the member the server gave. */
	@Test
	public void loginShowsTheWelcomeScreenAndReturnsTheGuestLogin() throws Exception {
		// Login returns only when done, so it runs on its own thread while this thread clicks
		// through the screens.
		Thread worker = t.loginOnWorker();
		t.showScreens();
		assertEquals("auth.welcome", com.ixrorio.hsp.ui.HSPUiLauncher.getInstance().getCurrentView().getAction());
		((CheckBox) t.find("hsp.auth.globalgame.welcome.agreement.checkbox")).setChecked(true);
		t.find("hsp.auth.globalgame.welcome.guest.login").performClick();
		// Confirms the dialog that the guest login click opens.
		LoginTestSupport.click(AlertDialog.BUTTON_POSITIVE);
		LoginTestSupport.idleUntil(() -> t.loginResult != null);
		// Joined after the result is seen so the worker's last steps finish before the member
		// checks; the timeout keeps a hung worker from stalling the run.
		worker.join(5000);
		assertTrue(t.loginResult.toString(), t.loginResult.isSuccess());
		long memberNo = HSPCore.getInstance().getMemberNo();
		assertEquals(t.server.getMemberId(memberNo), LoginService.getLoginService().getUserId());
		assertTrue(LoginTestSupport.screensClosed());
		assertTrue(t.screens.get().isFinishing());
	}

	/** Login with OAuth data needs no screens; the token's member is logged in. */
	@Test
	public void oauthLoginNeedsNoScreens() throws Exception {
		OAuthData auth = OAuthData.createGlobalGameGSquareOAuthData("channel", "", "gs-token", "", 0L, "");
		HSPResult[] got = new HSPResult[1];
		new Thread(() -> got[0] = LoginService.getLoginService().login(t.game, "gsquare", auth)).start();
		LoginTestSupport.idleUntil(() -> got[0] != null);
		assertTrue(got[0].isSuccess());
		assertEquals(t.server.getMemberNo("gsquare", "gs-token").longValue(), HSPCore.getInstance().getMemberNo());
		// No activity was started, so the OAuth path never launched the SDK screens.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Closing the screens without a login returns a cancel; a failed login's answer is what login returns. */
	@Test
	public void closedScreensReturnACancelOrTheFailedAnswer() throws Exception {
		Thread worker = t.loginOnWorker();
		t.showScreens();
		// Pressing back with no login made must end the login as a failure with member number 0.
		t.screens.get().onBackPressed();
		LoginTestSupport.idleUntil(() -> t.loginResult != null);
		assertFalse(t.loginResult.isSuccess());
		assertEquals(0, HSPCore.getInstance().getMemberNo());

		// Replaces the server's login answer for the second run, so the code set here must come
		// back unchanged as the result's code.
		t.server.addHandler(com.ixrorio.hsp.xdr.hsp13.request.ReqLogin.class, req -> {
			com.ixrorio.hsp.xdr.hsp13.response.AnsLogin ans = new com.ixrorio.hsp.xdr.hsp13.response.AnsLogin();
			ans.result = -2130706321; // closes all screens without an alert
			return ans;
		});
		worker = t.loginOnWorker();
		t.showScreens();
		((CheckBox) t.find("hsp.auth.globalgame.welcome.agreement.checkbox")).setChecked(true);
		t.find("hsp.auth.globalgame.welcome.guest.login").performClick();
		LoginTestSupport.click(AlertDialog.BUTTON_POSITIVE);
		LoginTestSupport.idleUntil(() -> t.loginResult != null);
		assertEquals(-2130706321, t.loginResult.getCode());
		assertEquals(0, HSPCore.getInstance().getMemberNo());
	}
}
