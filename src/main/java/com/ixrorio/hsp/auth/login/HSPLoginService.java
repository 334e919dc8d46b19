package com.ixrorio.hsp.auth.login;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.OAuthData;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.core.HSPUiResHandler;
import com.ixrorio.hsp.core.MashupMessageUtil;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.DeviceInfoUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.xdr.hsp13.request.ReqLogin;
import com.ixrorio.hsp.xdr.hsp13.request.ReqMapAccount;
import com.ixrorio.hsp.xdr.hsp13.response.AnsLogin;
import com.ixrorio.hsp.xdr.hsp13.response.AnsMapAccount;

/**
 * The login requests to the game's server: guest login, OAuth login and account mapping. Each answers its
 * handler on the UI thread; a successful login sets the member in HSPCore.
 */
public final class HSPLoginService {

	private static final String TAG = "HSPLoginService";
	private static final String DOMAIN = "LOGINSERVICE";
	private static final String IDP_GUEST = "guest";

	/** True when a login from the welcome screens succeeded. */
	private static volatile boolean sWelcomeLogin;

	private HSPLoginService() {
	}

	public static void setWelcomeLogin(boolean welcomeLogin) {
		sWelcomeLogin = welcomeLogin;
	}

	/** Logs in as the guest member of this device. */
	public static void guestLogin(HSPResHandler handler) {
		ReqLogin req = new ReqLogin();
		req.idp = IDP_GUEST;
		// The guest is tied to this device by its device id; no access token is sent.
		req.deviceId = DeviceInfoUtil.getEncryptMacAddress(ResourceUtil.getContext(), true);
		login(req, handler);
	}

	/** Logs in as the member of the idp's account that the access token belongs to. */
	public static void loginByOAuth(String idp, OAuthData auth, HSPResHandler handler) {
		// The extra data is stored before the request is sent. HSPSilosService.getExtraData holds
		// it while the login runs, and keeps it whether the login succeeds or fails.
		HSPSilosService.setExtraData(auth.getExtraData());
		ReqLogin req = new ReqLogin();
		req.idp = idp;
		req.accessToken = auth.getAccessToken();
		login(req, handler);
	}

	/** Maps the idp's account that the access token belongs to to the logged-in member. */
	public static void mapByOAuth(String idp, OAuthData auth, final HSPResHandler handler) {
		HSPSilosService.setExtraData(auth.getExtraData());
		ReqMapAccount req = new ReqMapAccount();
		MashupMessageUtil.makeHeader(req.header);
		// This is the member number at the time of the call; it is 0 if no member has logged in.
		req.memberNo = HSPCore.getInstance().getMemberNo();
		req.idp = idp;
		req.accessToken = auth.getAccessToken();
		MashupMessageUtil.request(req, new HSPUiResHandler() {
			@Override
			public void onReceive(Object context, HSPResult result, byte[] resData) {
				// A transport failure is passed on as it came. Only a received answer is decoded,
				// and its server code becomes the result in this domain.
				if (result.isSuccess()) {
					AnsMapAccount ans = new AnsMapAccount();
					MashupMessageUtil.load(ans, resData);
					result = HSPResult.getResult(DOMAIN, ans.result);
				}
				Log.d(TAG, "mapByOAuth: " + result);
				handler.onReceive(context, result, resData);
			}
		});
	}

	private static void login(ReqLogin req, final HSPResHandler handler) {
		MashupMessageUtil.makeHeader(req.header);
		MashupMessageUtil.request(req, new HSPUiResHandler() {
			@Override
			public void onReceive(Object context, HSPResult result, byte[] resData) {
				if (result.isSuccess()) {
					AnsLogin ans = new AnsLogin();
					MashupMessageUtil.load(ans, resData);
					// The server's code replaces the transport success. The member is set only
					// when that code is 0.
					result = HSPResult.getResult(DOMAIN, ans.result);
					if (result.isSuccess()) {
						HSPCore.getInstance().setMember(ans.memberNo, ans.memberId);
					}
				}
				Log.d(TAG, "login: " + result + ", welcome login: " + sWelcomeLogin);
				// Recorded before the handler runs, on failures too. A silos login that resumes
				// once its screens close then finds this answer.
				HSPSilosService.onLoginAnswer(result);
				handler.onReceive(context, result, resData);
			}
		});
	}
}
