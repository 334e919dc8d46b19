package com.ixrorio.hsp.auth.login;

import android.app.Activity;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.OAuthData;
import com.ixrorio.hsp.core.HSPResHandler;

/**
 * The login service a game uses: set at the SDK's start (see GlobalGameLoginService.initialize) and
 * got with {@link #getLoginService()}.
 */
public abstract class LoginService {

	/** The kinds of login an app login can ask for. */
	public enum HSPAuthType {
		GUEST,
		OAUTH
	}

	/**
	 * One service for the whole process; it is null until setLoginService runs.
	 */
	private static LoginService loginService;

	/**
	 * A later call replaces the service for every caller.
	 */
	public static void setLoginService(LoginService service) {
		loginService = service;
	}

	public static LoginService getLoginService() {
		return loginService;
	}

	/** Logs in through the app's own login. */
	public abstract void appLogin(Activity activity, HSPAuthType authType, HSPResHandler resHandler);

	/** Logs in (showing the login screens); blocks until the login ends and returns its result. */
	public abstract HSPResult login(Activity activity, boolean manual);

	/** Logs in with the idp's OAuth data, without screens; blocks until the login ends. */
	public abstract HSPResult login(Activity activity, String idp, OAuthData auth);

	public abstract HSPResult logout();

	/** The logged-in member's id. */
	public abstract String getUserId();
}
