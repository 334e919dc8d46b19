/*
 * Drives HSPUiLauncher under Robolectric. A first launch asks the system to start HSPUiActivity;
 * the test builds that activity itself from the recorded intent. Later launches push screens onto
 * the same activity, and back or close calls pop them. setUp registers a top bar whose title is
 * the current action, and a screen that hides the top bar and logs rotations and pauses. The
 * launcher singleton and the static call log outlive each test, so setUp clears the log and
 * tearDown closes every view.
 */
package com.ixrorio.hsp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixrorio.hsp.HSPCore;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class HSPUiLauncherTest {

	/** A screen that records what the SDK activity forwards to it. */
	public static class RecordingScreen extends ContentViewContainer {
		/**
		 * The list is static so the test can read what the launcher-built instance did; setUp
		 * clears it.
		 */
		static final List<String> calls = new ArrayList<String>();

		public RecordingScreen(HSPUiUri uri) {
			super(uri);
			setView(new TextView(ResourceUtil.getActivity()));
		}

		@Override
		public void onRotate(int orientType) {
			// Landscape arrives as "rotate 2", because Configuration.ORIENTATION_LANDSCAPE is 2.
			calls.add("rotate " + orientType);
		}

		@Override
		protected void onPause() {
			calls.add("pause");
		}
	}

	/** A top bar whose title is the current action. */
	public static class TitleTopBar extends TopBarViewContainer {
		private final TextView title = new TextView(ResourceUtil.getActivity());

		public TitleTopBar() {
			setView(title);
		}

		/**
		 * The title is the action of the launcher's current screen, for example "webview" for a
		 * web screen.
		 */
		protected void onResume() { setTitle(HSPUiLauncher.getInstance().getCurrentView().getAction()); }
		protected void resetView() { }
		protected void onClose() { }
		protected void onOffCloseBtn(Boolean onoff) { }
		protected void setTopBarButtonView(View v) { }
		protected void setTitle(String t) { title.setText(t); }
		protected String getTitle() { return title.getText().toString(); }
	}

	private final HSPUiLauncher launcher = HSPUiLauncher.getInstance();
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		HSPCore.initialize(Robolectric.buildActivity(Activity.class).setup().get());
		// Maps the name "topbar" to TitleTopBar; the top-bar test looks for its TextView.
		HSPUiFactory.registerUiUri("topbar", TitleTopBar.class.getName());
		// The parameter "_topbarShow=false" makes the launcher hide the top bar while this screen
		// is current.
		HSPUiFactory.registerUiUri("test.screen", RecordingScreen.class.getName(), "_topbarShow=false");
		RecordingScreen.calls.clear();
	}

	@After
	public void tearDown() {
		launcher.closeAllView();
	}

	private HSPUiUri web(String url) {
		// The screen loads the weburl parameter, and getParameter reads it back from the current
		// view.
		HSPUiUri uri = HSPUiFactory.getUiUri("webview");
		uri.setParameter("weburl", url);
		return uri;
	}

	/** Plays the system: builds the SDK activity the launcher started. */
	private ActivityController<HSPUiActivity> startSdkActivity() {
		// Robolectric records intents instead of starting activities, so each call consumes one
		// recorded start. A later null means no new activity was requested.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(HSPUiActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(HSPUiActivity.class, intent).setup();
	}

	/**
	 * Searches depth-first and returns the first view of the type that is shown, or null. isShown
	 * needs the view and all of its ancestors to be visible, so views of hidden screens and bars
	 * are skipped.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view) && view.isShown()) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String shownUrl(Activity activity) {
		// A shown WebView must exist; the result is the URL of its last loadUrl call.
		return shadowOf(find(activity.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
	}

	@Test
	public void webviewScreenLoadsUrlAndBackReturnsToFirstScreen() {
		assertEquals(10001, HSPCore.getInstance().getGameNo());
		launcher.launch(web("http://127.0.0.1/terms"));
		HSPUiActivity activity = startSdkActivity().get();
		assertEquals("http://127.0.0.1/terms", shownUrl(activity));

		// The second launch goes into the existing activity, as the next assertion checks.
		launcher.launch(web("http://127.0.0.1/second"));
		assertEquals("http://127.0.0.1/second", shownUrl(activity));
		assertNull("one SDK activity holds the stack", shadowOf(app).getNextStartedActivity());

		// back goes back in the page history first
		ShadowWebView page = shadowOf(find(activity.getWindow().getDecorView(), WebView.class));
		// Two history entries give the page something to go back to, so the first back goes to the
		// WebView rather than the screen stack.
		page.pushEntryToHistory("http://127.0.0.1/second");
		page.pushEntryToHistory("http://127.0.0.1/next");
		activity.onBackPressed();
		assertEquals(1, page.getGoBackInvocations());
		assertEquals("http://127.0.0.1/second", launcher.getCurrentView().getParameter("weburl"));
		// This back pops the second screen, and the first screen's URL is current again.
		activity.onBackPressed();
		assertEquals("http://127.0.0.1/terms", shownUrl(activity));
		assertEquals("http://127.0.0.1/terms", launcher.getCurrentView().getParameter("weburl"));

		// Closing all screens finishes the activity and leaves no current view.
		launcher.closeAllView();
		assertTrue(activity.isFinishing());
		assertNull(launcher.getCurrentView());
	}

	@Test
	public void closeCurrentPopsOneScreenAndTheLastFinishesTheActivity() {
		launcher.launch(web("http://127.0.0.1/a"));
		HSPUiActivity activity = startSdkActivity().get();
		launcher.launch(HSPUiFactory.getUiUri("test.screen"));
		assertEquals("test.screen", launcher.getCurrentView().getAction());

		// Closing the top screen pauses it and uncovers the web screen. The activity stays because
		// one screen is left.
		launcher.closeCurrentView();
		assertEquals("[pause]", RecordingScreen.calls.toString());
		assertEquals("webview", launcher.getCurrentView().getAction());
		assertFalse(activity.isFinishing());

		// Closing the last screen finishes the activity.
		launcher.closeCurrentView();
		assertTrue(activity.isFinishing());
		assertNull(launcher.getCurrentView());

		// a later launch starts a new SDK activity
		launcher.launch(web("http://127.0.0.1/b"));
		// After the finish, a launch must request a fresh activity, so startSdkActivity finds a
		// new intent.
		assertEquals("http://127.0.0.1/b", shownUrl(startSdkActivity().get()));
	}

	@Test
	public void topBarIsShownUnlessTheScreenSaysTopbarShowFalse() {
		launcher.launch(web("http://127.0.0.1/a"));
		HSPUiActivity activity = startSdkActivity().get();
		// The first shown TextView is the top bar's title, set to the action "webview".
		TextView title = find(activity.getWindow().getDecorView(), TextView.class);
		assertEquals("webview", title.getText().toString());

		launcher.launch(HSPUiFactory.getUiUri("test.screen"));
		assertFalse(title.isShown());

		activity.onBackPressed();
		assertTrue(title.isShown());
		// Going back shows the same title view again, so the bar is reused, not rebuilt.
		assertSame(title, find(activity.getWindow().getDecorView(), TextView.class));
	}

	@Test
	public void rotationReachesTheCurrentScreen() {
		launcher.launch(HSPUiFactory.getUiUri("test.screen"));
		ActivityController<HSPUiActivity> controller = startSdkActivity();
		// Copies the current configuration and changes only the orientation, so
		// configurationChange sees a rotation.
		Configuration config = new Configuration(controller.get().getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(config);
		assertEquals("[rotate 2]", RecordingScreen.calls.toString());
	}
}
