/*
 * Drives the SDK's login screens under Robolectric against the stub game server. Each test starts
 * a worker login or launches a screen action, builds the HSPUiActivity the launcher asked for,
 * then clicks tagged views or feeds in results and tokens. It checks the current action, the
 * latest alert and the member number. The shared LoginTestSupport holds the server, the game
 * activity and the screen controller. setUp starts them and tearDown closes every view before
 * stopping the server, so each test starts with no screen open. Callbacks and screen changes are
 * reached by idling the main looper, mostly through idleUntil.
 */
package com.ixrorio.hsp.auth.login.globalgame.view;

import static com.ixrorio.hsp.auth.login.globalgame.LoginTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.Session;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.auth.login.HSPLoginService;
import com.ixrorio.hsp.auth.login.LoginService;
import com.ixrorio.hsp.auth.login.globalgame.LoginTestSupport;
import com.ixrorio.hsp.stub.GameServer;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.xdr.hsp13.request.ReqLogin;
import com.ixrorio.hsp.xdr.hsp13.response.AnsLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

	/**
	 * Prefix of the welcome screen's view tags; find(W + "guest.login") looks up the view whose
	 * tag is the whole string.
	 */
	private static final String W = "hsp.auth.globalgame.welcome.";
	private final LoginTestSupport t = new LoginTestSupport();

	@Before
	public void setUp() throws Exception {
		t.start();
	}

	@After
	public void tearDown() {
		t.stop();
	}

	/**
	 * The action of the screen the launcher has on top, or null when none is open.
	 */
	private String current() {
		HSPUiUri uri = HSPUiLauncher.getInstance().getCurrentView();
		return uri == null ? null : uri.getAction();
	}

	private void launch(String action) {
		HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri(action));
	}

	/**
	 * Idles first so a just-launched screen's layout is attached, then searches the SDK activity's
	 * window depth-first and returns the first WebView, or null.
	 */
	private WebView webView() {
		idle();
		return findByClass(t.screens.get().getWindow().getDecorView(), WebView.class);
	}

	/**
	 * Logs in as a guest through HSPLoginService without any screen; the callback only raises the
	 * flag, and idleUntil fails the test after about 10 s if it never comes.
	 */
	private void guestLogin() throws Exception {
		boolean[] done = new boolean[1];
		HSPLoginService.guestLogin((c, r, d) -> done[0] = true);
		idleUntil(() -> done[0]);
	}

	/** Rotation keeps the agreement; guest login needs it and a confirm; a failure shows the error alert. */
	@Test
	public void welcomeScreenGuestLogin() throws Exception {
		// The worker login makes the launcher start the SDK activity, which showScreens then
		// builds as the system would.
		t.loginOnWorker();
		t.showScreens();
		CheckBox port = (CheckBox) t.find(W + "agreement.checkbox");
		// Without the package and signature set up in welcomeScreenButtons, the facebook button is
		// expected to be hidden.
		assertEquals(View.GONE, t.find(W + "facebook.login").getVisibility());
		port.setChecked(true);
		// Switching to landscape recreates the activity, so the checkbox is a new view; it still
		// being checked shows the agreement survives the change.
		RuntimeEnvironment.setQualifiers("+land");
		t.screens.configurationChange();
		CheckBox land = (CheckBox) t.find(W + "agreement.checkbox");
		assertNotSame(port, land);
		assertTrue(land.isChecked());
		land.setChecked(false);
		// The handler counts each ReqLogin that reaches the server and answers BAD_REQUEST, so a
		// sent login fails and the count tells whether a cancelled confirm sent anything.
		int[] sent = new int[1];
		t.server.addHandler(ReqLogin.class, req -> {
			sent[0]++;
			AnsLogin ans = new AnsLogin();
			ans.result = GameServer.BAD_REQUEST;
			return ans;
		});

		// With the agreement unchecked, guest login shows an alert mentioning "agree" instead of
		// asking to confirm.
		t.find(W + "guest.login").performClick();
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("agree"));
		land.setChecked(true);
		t.find(W + "guest.login").performClick();
		// The negative button cancels the confirm; the sleep and idle give a worker request time
		// to reach the server, so a count of zero means nothing was sent.
		click(AlertDialog.BUTTON_NEGATIVE);
		Thread.sleep(300);
		idle();
		assertEquals("nothing sent", 0, sent[0]);
		t.find(W + "guest.login").performClick();
		click(AlertDialog.BUTTON_POSITIVE);
		// The positive button sends exactly one login; its failure shows an alert whose message
		// contains "(-1)", and the welcome screen stays on top.
		idleUntil(() -> shadowOf(dialog()).getMessage().toString().contains("(-1)"));
		assertEquals(1, sent[0]);
		assertEquals("auth.welcome", current());
	}

	/** G square login, create account and the terms open their screens; Facebook logs in, or fails on cancel. */
	@Test
	public void welcomeScreenButtons() throws Exception {
		// Installs a package named com.facebook.katana and gives the game a signature; with these
		// in place the facebook button is expected visible.
		PackageInfo katana = new PackageInfo();
		katana.packageName = "com.facebook.katana";
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.installPackage(katana);
		pm.getInternalMutablePackageInfo(t.game.getPackageName()).signatures = new Signature[] { new Signature("00") };
		t.loginOnWorker();
		Activity sdk = t.showScreens();
		// Create account opens auth.create; closing it returns to the welcome screen, whose views
		// find() reads again.
		t.find(W + "create.gsquare.account").performClick();
		idle();
		assertEquals("auth.create", current());
		HSPUiLauncher.getInstance().closeCurrentView();
		idle();
		((CheckBox) t.find(W + "agreement.checkbox")).setChecked(true);
		// With the agreement checked on the line above, the login button opens auth.login.
		t.find(W + "gsquare.login").performClick();
		idle();
		assertEquals("auth.login", current());
		HSPUiLauncher.getInstance().closeCurrentView();
		idle();
		// Tapping the agreement text opens a webview screen whose weburl parameter is the terms
		// page on the local stub's port 18080.
		t.find(W + "agreement.textview").performClick();
		idle();
		assertEquals("webview", current());
		assertEquals("http://127.0.0.1:18080/gsquare/terms", HSPUiLauncher.getInstance().getCurrentView().getParameter("weburl"));
		HSPUiLauncher.getInstance().closeCurrentView();
		idle();

		View facebook = t.find(W + "facebook.login");
		assertEquals(View.VISIBLE, facebook.getVisibility());
		// The button starts a sign-in activity for result; answering it with RESULT_CANCELED makes
		// the SDK show an alert mentioning "Facebook login failed".
		facebook.performClick();
		Intent signIn = shadowOf(sdk).getNextStartedActivityForResult().intent;
		shadowOf(sdk).receiveResult(signIn, Activity.RESULT_CANCELED, null);
		idle();
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("Facebook login failed"));

		// RESULT_OK with token fb-1 completes the pending worker login, and the member number is
		// the one the server assigned to facebook/fb-1; logout then closes the active Session.
		facebook.performClick();
		signIn = shadowOf(sdk).getNextStartedActivityForResult().intent;
		shadowOf(sdk).receiveResult(signIn, Activity.RESULT_OK, new Intent()
				.putExtra(Session.EXTRA_ACCESS_TOKEN, "fb-1").putExtra(Session.EXTRA_EXPIRES, 1L));
		idleUntil(() -> t.loginResult != null);
		assertTrue(t.loginResult.isSuccess());
		assertEquals(t.server.getMemberNo("facebook", "fb-1").longValue(), HSPCore.getInstance().getMemberNo());
		LoginService.getLoginService().logout();
		assertTrue(Session.getActiveSession().isClosed());
	}

	/** The login and sign-up URLs; the page's token logs in and closes all screens. */
	@Test
	public void gsquareLoginPage() throws Exception {
		// Launching an action with no login running still starts the SDK activity; auth.create
		// loads the signup URL with the client id and loc=app.
		launch("auth.create");
		t.showScreens();
		assertEquals("http://127.0.0.1:18080/gsquare/member/signup?client_id=hspglobal01&loc=app",
				shadowOf(webView()).getLastLoadedUrl());
		// The second launch reuses the already built activity, so only webView() is called here,
		// not showScreens.
		launch("auth.login");
		WebView page = webView();
		assertEquals("http://127.0.0.1:18080/gsquare/oauth/authorize?state=0&client_id=hspglobal01&response_type=token&loc=app",
				shadowOf(page).getLastLoadedUrl());
		// Handing the page a token logs in and closes every screen; the member number is the
		// server's for gsquare/gs-1.
		token(page, "gs-1");
		idleUntil(LoginTestSupport::screensClosed);
		assertEquals(t.server.getMemberNo("gsquare", "gs-1").longValue(), HSPCore.getInstance().getMemberNo());
	}

	/**
	 * Calls the JavaScript interface registered on the page as "gsquare", as the page's script
	 * would, with a JSON answer whose errorType is empty and whose access_token is the given
	 * token.
	 */
	private static void token(WebView page, String token) {
		((GSquareLoginWebView.GetJsonJavaScriptInterface) shadowOf(page).getJavascriptInterface("gsquare"))
				.getOAuthToken("{\"errorType\":\"\",\"access_token\":\"" + token
						+ "\",\"access_token_secret\":\"\",\"expires_in\":\"3600\"}");
	}

	/** Mapping maps the token to the member; another member's token asks to log in with it (OK / Cancel). */
	@Test
	public void gsquareMapping() throws Exception {
		// After a guest login, mapping a token no one holds ties that token to the guest's member
		// number on the server.
		guestLogin();
		long guest = HSPCore.getInstance().getMemberNo();
		launch("auth.mapping");
		t.showScreens();
		token(webView(), "gs-mine");
		idleUntil(LoginTestSupport::screensClosed);
		assertEquals(guest, t.server.getMemberNo("gsquare", "gs-mine").longValue());

		// A separate OAuth login with gs-other creates a second member on the server; the wait
		// lasts until the server knows it.
		HSPLoginService.loginByOAuth("gsquare", com.ixrorio.hsp.auth.OAuthData.createGlobalGameGSquareOAuthData(
				"c", "", "gs-other", "", 0L, ""), (c, r, d) -> { });
		idleUntil(() -> t.server.getMemberNo("gsquare", "gs-other") != null);
		long other = t.server.getMemberNo("gsquare", "gs-other");
		// ok 0 answers the conflict alert with Cancel, ok 1 with OK; each round starts from a
		// fresh guest login and a worker login so there is a pending loginResult.
		for (int ok = 0; ok < 2; ok++) {
			guestLogin();
			t.loginOnWorker();
			t.showScreens();
			launch("auth.mapping");
			token(webView(), "gs-other");
			// gs-other already belongs to another member, so mapping it raises an alert mentioning
			// "another member" instead of mapping.
			idleUntil(() -> dialog() != null && shadowOf(dialog()).getMessage().toString().contains("another member"));
			click(ok == 1 ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE);
			idleUntil(() -> t.loginResult != null);
			// OK logs in as the other member with code 0; Cancel fails with MAPPING_CONFLICT and
			// keeps the guest. Either way every screen closes.
			assertEquals(ok == 1 ? 0 : GameServer.MAPPING_CONFLICT, t.loginResult.getCode());
			assertEquals(ok == 1 ? other : guest, HSPCore.getInstance().getMemberNo());
			assertTrue(screensClosed());
		}
	}

	/** The title from _title or hsp.title.<action>; the button closes the current screen or all. */
	@Test
	public void topBar() throws Exception {
		// Without _title the top bar shows the action's own title string.
		launch("auth.login");
		t.showScreens();
		TextView title = (TextView) t.find("hsp.topbar.title");
		assertEquals("G square login", title.getText().toString());
		// _title overrides the title, and _closecurrentview=true makes the top bar button close
		// only this screen.
		HSPUiUri terms = HSPUiFactory.getUiUri("webview");
		terms.setParameter("_title", "Terms");
		terms.setParameter("_closecurrentview", "true");
		HSPUiLauncher.getInstance().launch(terms);
		idle();
		assertEquals("Terms", title.getText().toString());
		// Closing the webview brings auth.login back on top with its own title restored.
		t.find("hsp.topbar.button").performClick();
		idle();
		assertEquals("auth.login", current());
		assertEquals("G square login", title.getText().toString());
		// Without _closecurrentview the same button closes all screens.
		launch("webview");
		idle();
		t.find("hsp.topbar.button").performClick();
		idle();
		assertTrue(screensClosed());
	}
}
