/*
 * Web view that runs the browser side of "gsquare" sign-in and turns its reply into an HSP login
 * or account mapping. The constructor reads the authorize URL and channel id from LncInfoManager,
 * picks LOGIN, MAPPING or CREATE from the URI action, and exposes GetJsonJavaScriptInterface to
 * page script as "gsquare". When a page titled "Login Result" finishes loading, onPageFinished
 * injects script that passes the page's result element to getOAuthToken. getOAuthToken builds
 * OAuthData and calls loginByOAuth or mapByOAuth, whose handlers close this view or all views, or
 * show an alert, depending on the result.
 */
package com.ixrorio.hsp.auth.login.globalgame.view;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.OAuthData;
import com.ixrorio.hsp.auth.lnc.LncIdpInfo;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.auth.login.HSPLoginService;
import com.ixrorio.hsp.auth.login.HSPSilosService;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.view.HSPWebView;
import com.ixrorio.hsp.util.HSPResultUtil;
import com.ixrorio.hsp.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.simple.JSONValue;

public final class GSquareLoginWebView extends HSPWebView {

    private static final String TAG = "GsquareLoginWebView";

    /**
     * Never null: an absent or empty authorizeUrl becomes "", so getAuthUrl then yields a URL that
     * starts with the query string.
     */
    private final String mLoginUrl;

    private final String mChannelId;

    /**
     * Fixed at construction from the URI action; it decides which start URL is loaded and which
     * service call a token reply triggers.
     */
    private final AuthType mAuthType;

    public GSquareLoginWebView(HSPUiUri uri) {
        super(uri);

        // The lookup path is snsMap, then "gsquare", then "authorizeUrl"; a missing level at any
        // point leaves url null.
        Map loginInfo = LncInfoManager.getSnsMap();
        String url = null;

        if (loginInfo != null) {
            Map gsquareInfo = (Map) (loginInfo.get("gsquare"));
            if (gsquareInfo != null) {
                url = (String) gsquareInfo.get("authorizeUrl");
            }
        }
        if (TextUtils.isEmpty(url)) {
            mLoginUrl = "";
        } else {
            mLoginUrl = url;
        }

        LncIdpInfo idpInfo = LncInfoManager.getIdpInfo("gsquare");
        // The channel id is used twice: as client_id in the auth URL and as CLIENT_ID in the extra
        // data sent with each token.
        mChannelId = idpInfo.getId();

        Log.i(TAG, "G square : Channel ID = " + mChannelId);

        // Construction fails here when no channel id is configured, so no instance of this view
        // exists without one.
        if (mChannelId == null) {
            throw new IllegalArgumentException("Channel ID is null. Plz Set Channel ID on HSA");
        }
        // Actions are compared ignoring case; any action other than auth.mapping or auth.create,
        // auth.login included, means LOGIN.
        if ("auth.mapping".equalsIgnoreCase(uri.getAction())) {
            mAuthType = AuthType.MAPPING;
        } else if ("auth.create".equalsIgnoreCase(uri.getAction())) {
            mAuthType = AuthType.CREATE;
        } else {
            mAuthType = AuthType.LOGIN;
        }

        GetJsonJavaScriptInterface jsInterface = new GetJsonJavaScriptInterface();
        // Page script reaches the bridge as window.gsquare, the name the script injected by
        // onPageFinished calls.
        mWebView.addJavascriptInterface(jsInterface, "gsquare");
    }

    public class GetJsonJavaScriptInterface {
        /**
         * Called from page script with the text of the result element; the JSON is expected to
         * carry errorType, access_token, access_token_secret and expires_in.
         */
        @JavascriptInterface
        public void getOAuthToken(String json) {
            Log.d(TAG, "getOAuthToken, Auth Type : " + String.valueOf(mAuthType));
            String oAuthToken;
            String oAuthTokenSecret;
            String expiresIn;
            long expires;
            try {
                JSONObject jobj = new JSONObject(json);

                // errorType must be present; any value other than SYSTEM_INTERNAL_ERROR, compared
                // ignoring case, goes on to read the token.
                String errorType = jobj.getString("errorType");
                if (errorType.equalsIgnoreCase("SYSTEM_INTERNAL_ERROR")) {
                    GSquareLoginWebView.this.closeView();
                    return;
                }

                oAuthToken = jobj.getString("access_token");
                oAuthTokenSecret = jobj.getString("access_token_secret");
                expiresIn = jobj.getString("expires_in");

                // expires stays 0 when expires_in is empty or not a whole number: "3600" gives
                // 3600, while "3600s" is logged and gives 0.
                expires = 0L;
                if (!TextUtils.isEmpty(expiresIn)) {
                    try {
                        expires = Long.parseLong(expiresIn);
                    } catch (Exception e) {
                        Log.d(TAG, "expiresIn : " + expiresIn + "::" + e.toString());
                    }
                }

                Log.d(TAG, "GSQUARE OAuthToken received, expiresIn : " + expiresIn);

                // for GSquare
                // 각 Client 의 Access Token 요청 시 사용되는 Client Id 를 GSquare 프로토콜로 넘겨줌
                Map obj = new LinkedHashMap();
                // The extra data is a JSON object holding CLIENT_ID set to the channel id, or an
                // empty string when the channel id is empty.
                String idpExtraData = "";
                if (!TextUtils.isEmpty(mChannelId)) {
                    obj.put("CLIENT_ID", mChannelId);
                    idpExtraData = JSONValue.toJSONString(obj);
                }

                OAuthData oAuth = OAuthData.createGlobalGameGSquareOAuthData(mChannelId, "",
                        oAuthToken, oAuthTokenSecret, expires, idpExtraData);
                // CREATE finishes with a login just as LOGIN does; only MAPPING goes to
                // mapByOAuth.
                if (mAuthType == AuthType.LOGIN || mAuthType == AuthType.CREATE) {
                    loginByOAuth(oAuth);
                } else if (mAuthType == AuthType.MAPPING) {
                    mapByOAuth(oAuth);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // A reply without a token ends this view as an error reply does.
                GSquareLoginWebView.this.closeView();
            }
        }
    }

    @Override
    protected void onBackButtonPressed() {
        // Back closes only this view, whereas a successful login closes every view.
        closeView();
    }

    @Override
    protected String getWebUrl() {
        return getAuthUrl();
    }

    @Override
    protected void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Log.d(TAG, "view.getTitle() : " + view.getTitle());
        // This title test comes first, so the result page is handled in every mode; the page title
        // is what marks it as the result page.
        if ("Login Result".equals(view.getTitle())) {
            Log.d(TAG, "onPageFinished : " + url);

            // Reads the innerHTML of the element with id "result" and passes it to the bridge
            // registered in the constructor.
            view.loadUrl("javascript:window.gsquare.getOAuthToken(document.getElementById('result').innerHTML);");
        } else if (mAuthType == AuthType.LOGIN && url.contains("dispMemberexSnsCallback")) {
            // Takes everything after the first "code=": for ".../dispMemberexSnsCallback?code=abc"
            // the token is "abc", and any later parameters stay attached to it.
            String accessToken = url.substring(url.indexOf("code=") + 5, url.length());

            Log.d(TAG, "facebook accessToken received");
            
            // for GSquare
            // 각 Client 의 Access Token 요청 시 사용되는 Client Id 를 GSquare 프로토콜로 넘겨줌
            Map obj = new LinkedHashMap();
            String idpExtraData = "";
            if (!TextUtils.isEmpty(mChannelId)) {
                obj.put("CLIENT_ID", mChannelId);
                idpExtraData = JSONValue.toJSONString(obj);
            }

            OAuthData oAuth = OAuthData.createGlobalGameGSquareOAuthData(mChannelId, "",
                    accessToken, "", 0L, idpExtraData);
            loginByOAuth(oAuth);

        } else if ("Facebook".equals(view.getTitle())) {
            // Removes the element with id nux-missions-bar from the Facebook page.
            view.loadUrl("javascript:(elem=document.getElementById('nux-missions-bar')).parentNode.removeChild(elem);");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses any alert left open by a failed login or mapping when the view pauses.
        DialogManager.closeAlertDialog();
    }

    /**
     * GSquare 인증 URL 을 만든다. CREATE 일 때는 가입 URL 을 사용한다.
     */
    private String getAuthUrl() {
        // With authorizeUrl U and channel c1, this gives
        // U?state=0&client_id=c1&response_type=token&loc=app.
        String webAuthUrl = mLoginUrl + "?state=0" + "&client_id=" + mChannelId
                + "&response_type=token" + "&loc=app";
        // In CREATE mode the signUpUrl from the same map replaces the whole URL, without the query
        // parameters built above; if the map or its gsquare entry is absent, the login URL is
        // kept.
        if (mAuthType == AuthType.CREATE) {
            Map map = LncInfoManager.getSnsMap();
            if (map != null) {
                Map gsquareInfo = (Map) (map.get("gsquare"));
                if (gsquareInfo != null) {
                    webAuthUrl = (String) gsquareInfo.get("signUpUrl");
                }
            }
        }
        return webAuthUrl;
    }

    private void loginByOAuth(final OAuthData auth) {
        HSPLoginService.loginByOAuth("gsquare", auth, new HSPResHandler() {
            @Override
            public void onReceive(Object context, HSPResult result, byte[] resData) {
                Log.d(TAG, "loginByOAuth result : " + result);
                Log.d(TAG, "HSPLoginService.getExtraData : " + HSPSilosService.getExtraData());
                // On success the welcome flag is set and every view in the stack closes, which
                // ends the flow.
                if (result.isSuccess()) {
                    HSPLoginService.setWelcomeLogin(true);
                    GSquareLoginWebView.this.closeAllView();
                } else {
                    Log.e(TAG, result.toString());
                    // These two result codes close all views with no alert; any other failure
                    // shows an error dialog whose button closes only this view.
                    if (result.getCode() == -2130706321
                            || result.getCode() == 1310831) {
                        GSquareLoginWebView.this.closeAllView();
                    } else {
                        HSPResultUtil.showErrorAlertDialog(result, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                GSquareLoginWebView.this.closeView();
                            }
                        });
                    }
                }
            }
        });
    }

    private void mapByOAuth(final OAuthData auth) {
        HSPLoginService.mapByOAuth("gsquare", auth, new HSPResHandler() {
            @Override
            public void onReceive(Object context, final HSPResult result, byte[] resData) {
                Log.d(TAG, "mapByOAuth result : " + result);
                Log.d(TAG, "HSPLoginService.getExtraData : " + HSPSilosService.getExtraData());
                if (result.isSuccess()) {
                    // A successful mapping closes only this view.
                    GSquareLoginWebView.this.closeView();
                } else {
                    Log.d(TAG, result.toString());
                    // These two codes open a confirm dialog. OK retries the same token as a login,
                    // while Cancel or dismissing the dialog closes this view and passes the
                    // mapping result to HSPSilosService.setLoginResult.
                    if (result.getCode() == -2130706323
                            || result.getCode() == 1310829) {
                        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                GSquareLoginWebView.this.loginByOAuth(auth);
                            }
                        };

                        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                GSquareLoginWebView.this.closeView();
                                HSPSilosService.setLoginResult(result);
                            }
                        };

                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dlg) {
                                GSquareLoginWebView.this.closeView();
                                HSPSilosService.setLoginResult(result);
                            }
                        };

                        DialogManager.showAlertDialogWithOkCancelButton(ResourceUtil
                                .getString("hsp.auth.globalgame.welcome.mapping.login.alert.title"),
                                ResourceUtil
                                        .getString("hsp.auth.globalgame.welcome.mapping.login.alert"),
                                ResourceUtil.getString("hsp.common.alert.positive.button"),
                                positiveListener,
                                ResourceUtil.getString("hsp.common.alert.negative.button"),
                                negativeListener, cancelListener, null);

                    } else {
                        HSPResultUtil.showErrorAlertDialog(result, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                GSquareLoginWebView.this.closeView();
                            }
                        });
                    }
                }
            }
        });
    }

    private enum AuthType {
        LOGIN, MAPPING, CREATE;
    }
}
