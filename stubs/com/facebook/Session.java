// Stand-in for the Facebook SDK (a sign-in service), used in tests and tries; not part of the SDK.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.Date;

/**
 * A Facebook sign-in session. {@link #openActiveSession} starts {@link LoginActivity} for a result;
 * {@link #onActivityResult} opens the session with the token and expiry of that result, or closes it
 * when the sign-in was cancelled, and calls the callback back.
 */
public class Session {

	/** Request code of the sign-in activity. */
	public static final int LOGIN_REQUEST_CODE = 0xface;

	/** Extras of the sign-in activity's result. */
	public static final String EXTRA_ACCESS_TOKEN = "access_token";
	public static final String EXTRA_EXPIRES = "expires";

	/** Called on every state change that the sign-in brings. */
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;

	private final String applicationId;
	private final StatusCallback callback;
	private SessionState state = SessionState.OPENING;
	private String accessToken;
	private Date expirationDate;

	private Session(String applicationId, StatusCallback callback) {
		this.applicationId = applicationId;
		this.callback = callback;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	/**
	 * Makes a new session the active one and, when the login UI is allowed, starts the sign-in
	 * activity for a result.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, String applicationId,
			StatusCallback callback) {
		activeSession = new Session(applicationId, callback);
		if (allowLoginUI) {
			Intent intent = new Intent(activity, LoginActivity.class);
			intent.putExtra(LoginActivity.EXTRA_APPLICATION_ID, applicationId);
			activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
		}
		return activeSession;
	}

	/**
	 * Takes the sign-in activity's result; answers false for a result of another request.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != LOGIN_REQUEST_CODE || state != SessionState.OPENING) {
			return false;
		}
		String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
		if (resultCode == Activity.RESULT_OK && token != null && !token.isEmpty()) {
			accessToken = token;
			expirationDate = new Date(data.getLongExtra(EXTRA_EXPIRES, 0L));
			state = SessionState.OPENED;
			callback.call(this, state, null);
		} else {
			state = SessionState.CLOSED;
			callback.call(this, state, resultCode == Activity.RESULT_OK
					? new IllegalStateException("Sign-in result without an access token") : null);
		}
		return true;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	/** Closes the session and forgets its token. */
	public void closeAndClearTokenInformation() {
		accessToken = null;
		expirationDate = null;
		close();
	}

	public void close() {
		state = SessionState.CLOSED;
	}

	@Override
	public String toString() {
		return "{Session state:" + state + ", applicationId:" + applicationId + "}";
	}
}
