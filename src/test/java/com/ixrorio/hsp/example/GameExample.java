package com.ixrorio.hsp.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.OAuthData;
import com.ixrorio.hsp.auth.login.LoginService;
import com.ixrorio.hsp.cgp.HSPCGP;
import com.ixrorio.hsp.stub.PromotionServer;
import com.nhncorp.nelo2.android.NeloLog;
import com.nhncorp.nelo2.stub.LogServer;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The README's example: what a game calls, run under Robolectric against the stand-ins
 * (mvn -q test -Dtest=GameExample). It prints what each call answered.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

	@Test
	public void game() throws Exception {
		PromotionServer gameServer = new PromotionServer(); // the game's server, on the settings' port
		// Port 0; the port actually used is read back with getPort() for NeloLog.init.
		LogServer logServer = new LogServer(0);
		gameServer.start();
		try {
			Activity game = Robolectric.buildActivity(Activity.class).setup().get();
			// Network and offer are in place before the SDK starts.
			givenDevice(game, gameServer);

			// 1. start the SDK from the game's activity
			HSPCore.initialize(game);

			// 2. log in with the game's OAuth data (a blocking call: from a worker thread)
			OAuthData oauth = OAuthData.createGlobalGameGSquareOAuthData("", "", "token-of-player-1", "", 0, "");
			HSPResult[] login = new HSPResult[1];
			// The login blocks, and the main thread must stay free to be idled.
			new Thread(() -> login[0] = LoginService.getLoginService().login(game, "gsquare", oauth)).start();
			// This idleUntil gives up silently after 1000 rounds (about 10 s). A missing answer
			// then prints as null instead of failing.
			idleUntil(() -> login[0] != null);
			String userId = LoginService.getLoginService().getUserId();
			System.out.println("login: " + login[0] + ", user " + userId + ", member " + HSPCore.getInstance().getMemberNo());

			// 3. check the cross-game promotion; the callback comes on the UI thread
			Object[] check = new Object[2];
			HSPCGP.checkPromotion(game, (result, context, state) -> {
				check[0] = result;
				check[1] = state;
			});
			idleUntil(() -> check[0] != null);
			System.out.println("checkPromotion: " + check[0] + ", " + check[1] + ", promotion "
					+ HSPCGP.getPromotionInfo().getPromotionId() + " \"" + HSPCGP.getPromotionInfo().getPromotionText() + "\"");

			// 4. send a log event
			boolean init = NeloLog.init(game, "127.0.0.1", logServer.getPort(), "mygame", "1.0.0", userId);
			NeloLog.info("GAME_START", "game started");
			idleUntil(() -> !logServer.getEvents().isEmpty());
			LogServer.Event event = logServer.getEvents().get(0);
			System.out.println("NeloLog: init " + init + ", the log server got " + event.fields.get("logLevel") + " \""
					+ event.body + "\" from " + event.fields.get("UserId"));
		} finally {
			// Stopped in finally, so a failing step does not leave the ports bound for the next
			// run.
			gameServer.stop();
			logServer.stop();
		}
	}

	/** What a device has and the example's server holds: a network, and one promotion for this game. */
	private static void givenDevice(Activity game, PromotionServer gameServer) {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// newInstance takes no type name, so it is set by reflection for the SDK to read "WIFI".
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		// Read from the hsp.gameNo resource because HSPCore is not initialized yet. The offer must
		// be keyed by this game's number.
		int gameNo = game.getResources().getInteger(game.getResources().getIdentifier("hsp.gameNo", "integer", game.getPackageName()));
		gameServer.setOffer(gameNo, gameServer.newPromotion(501, "com.example.othergame", "p501", "png"), null, null, 0, 0);
	}

	private static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; !done.getAsBoolean() && i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
