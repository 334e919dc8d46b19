package com.ixrorio.hsp.auth.login.globalgame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.login.LoginService;
import com.ixrorio.hsp.stub.GameServer;
import com.ixrorio.hsp.ui.HSPUiActivity;
import com.ixrorio.hsp.ui.HSPUiLauncher;

import java.net.BindException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The game's side of the login tests: the game server stand-in, the game activity, the screens, a worker login. */
public class LoginTestSupport {

	public GameServer server;
	public Activity game;
	public ActivityController<HSPUiActivity> screens;
	public volatile HSPResult loginResult;

	/**
	 * Starts the server, retrying a busy port every 500 ms for up to 61 tries (about 30 s). It
	 * then builds the game activity and initializes the SDK on it.
	 */
	public void start() throws Exception {
		server = new GameServer();
		for (int i = 0; ; i++) {
			try {
				server.start();
				break;
			} catch (BindException e) {
				if (i == 60) throw e; // the port is busy (another run): wait a little
				Thread.sleep(500);
			}
		}
		game = Robolectric.buildActivity(Activity.class).setup().get();
		HSPCore.initialize(game);
		// Member 0 with a null id, so a test never starts with the member an earlier test left
		// behind.
		HSPCore.getInstance().setMember(0, null);
	}

	public void stop() {
		// Screens are closed and the looper drained before the server stops, so any closing work
		// still finds the server up.
		HSPUiLauncher.getInstance().closeAllView();
		idle();
		server.stop();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (at most about 10 s). */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// 500 rounds with a 20 ms sleep give the 10 s bound. The last idle runs whatever the
		// change that met the condition posted.
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue("timed out", i < 500);
			idle();
			Thread.sleep(20);
		}
		idle();
	}

	/** Starts login(activity, true) on a worker thread; the result lands in loginResult. */
	public Thread loginOnWorker() {
		loginResult = null;
		// login blocks, so it runs off the main thread, which the test must keep idling.
		// loginResult is volatile so the test thread sees the worker's write.
		Thread t = new Thread(() -> loginResult = LoginService.getLoginService().login(game, true));
		t.start();
		return t;
	}

	/** Plays the system: builds the SDK activity that the launcher started. */
	public HSPUiActivity showScreens() throws InterruptedException {
		Intent[] started = new Intent[1];
		// getNextStartedActivity takes the intent off the queue, so the array keeps the one value
		// the poll returned.
		idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(HSPUiActivity.class.getName(), started[0].getComponent().getClassName());
		screens = Robolectric.buildActivity(HSPUiActivity.class, started[0]).setup();
		return screens.get();
	}

	public View find(String tag) {
		return screens.get().getWindow().getDecorView().findViewWithTag(tag);
	}

	public static <T extends View> T findByClass(View v, Class<T> cls) {
		// Depth first, the view itself included; null when nothing in the tree is a cls.
		if (cls.isInstance(v)) return cls.cast(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = findByClass(((ViewGroup) v).getChildAt(i), cls);
				if (found != null) return found;
			}
		}
		return null;
	}

	public static AlertDialog dialog() {
		// Idles first so a dialog posted to the looper is shown. The result is null when no dialog
		// was ever shown.
		idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Clicks the latest alert's button (AlertDialog.BUTTON_POSITIVE / BUTTON_NEGATIVE). */
	public static void click(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	public static boolean screensClosed() {
		return HSPUiLauncher.getInstance().getCurrentView() == null;
	}
}
