/*
 * Shows the global game welcome screen, built once as a portrait layout and once as a landscape
 * layout. Two theme flags choose the login buttons: guest only, guest plus G-square and
 * Facebook-app login, or guest plus Facebook login. The constructor builds and wires both layouts,
 * applies the theme backgrounds, then shows the layout for the current orientation; onRotate swaps
 * layouts and copies the shared agreement flag onto the shown checkbox. Every login button first
 * requires the terms checkbox through checkAgreement. Guest and Facebook logins go through
 * HSPLoginService; on success they mark the login as a welcome login and close all views, while
 * lock and mIsProcessing stop a second guest or Facebook login from starting while one runs.
 */
package com.ixrorio.hsp.auth.login.globalgame.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.OAuthData;
import com.ixrorio.hsp.auth.lnc.LncIdpInfo;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.auth.login.HSPLoginService;
import com.ixrorio.hsp.auth.login.HSPSilosService;
import com.ixrorio.hsp.core.HSPInternalState;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.DeviceController;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.view.HSPUiTheme;
import com.ixrorio.hsp.util.AppUtil;
import com.ixrorio.hsp.util.HSPResultUtil;
import com.ixrorio.hsp.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.simple.JSONValue;

/**
 * 웰컴화면 ui view
 */
public class WelcomeView extends ContentViewContainer {

	private static final String TAG = "WelcomeView";
	/**
	 * Reference width and height pairs for the top background image in each orientation; only
	 * their ratio is used, to scale that image's height to the screen.
	 */
	private static final int WELCOMEVIEW_PORT_WIDTH_SIZE = 480;
	private static final int WELCOMEVIEW_PORT_HEIGHT_SIZE = 459;
	private static final int WELCOMEVIEW_LAND_WIDTH_SIZE = 800;
	private static final int WELCOMEVIEW_LAND_HEIGHT_SIZE = 252;
	/**
	 * Both layouts are built and wired in the constructor and kept for the view's whole life, so
	 * rotation only swaps which one is shown.
	 */
	private final View mPortView;
	private final View mLandView;
	private final GlobalWelcomeViewTheme mTheme;
	/**
	 * Agreement state shared by both layouts: each layout's checkbox writes it, onRotate copies it
	 * to the checkbox being shown, and checkAgreement reads it.
	 */
	private boolean mIsChecked = false;
	/**
	 * Zero-length array used only as a monitor; guest, G-square and Facebook click handlers all
	 * synchronize on it to read mIsProcessing, and the guest login and Facebook session callbacks
	 * clear it under the same lock.
	 */
	private final Object[] lock = new Object[0];
	/**
	 * Checked by every login click handler under lock; while true, clicks are ignored. Set while a
	 * guest login or a Facebook session runs; their result handlers reset it to false.
	 */
	private boolean mIsProcessing = false;

	public WelcomeView(HSPUiUri uri) {
		super(uri);
		Log.d("WelcomeView", "WelcomeView");
		// Cleared on entry, so it is set back to true only after a guest or Facebook login started
		// here succeeds.
		HSPLoginService.setWelcomeLogin(false);
		mTheme = new GlobalWelcomeViewTheme();
		// The guest-only flag wins over the G-square flag. Each flag counts as on unless its theme
		// item reads no, so with neither item set the guest-only layouts are used.
		if (mTheme.getOnlyGuestButton()) {
			mPortView = ResourceUtil.getLayout("hsp_auth_globalgame_welcome_port_guest");
			mLandView = ResourceUtil.getLayout("hsp_auth_globalgame_welcome_land_guest");
		} else if (mTheme.getUseGsquareLogin()) {
			mPortView = ResourceUtil.getLayout("hsp_auth_globalgame_welcome_port_gsquare");
			mLandView = ResourceUtil.getLayout("hsp_auth_globalgame_welcome_land_gsquare");
		} else {
			mPortView = ResourceUtil.getLayout("hsp_auth_globalgame_welcome_port");
			mLandView = ResourceUtil.getLayout("hsp_auth_globalgame_welcome_land");
		}
		// Both orientations are wired up front because applyUiTheme looks up views in each layout;
		// onRotate comes last since it needs both layout fields set.
		initView(mPortView, false );
		initView(mLandView, true );
		applyUiTheme();
		onRotate(DeviceController.getOrientation());
	}

	/**
	 * 아래 약관동의 관련 Layout 셋팅
	 * @param view
	 */
	private void initAgreement(View view) {
		// Each layout has its own checkbox, and both write the same field, so a tick made in one
		// orientation survives a rotation.
		final CheckBox agreeCheckBox = ((CheckBox) view.findViewWithTag("hsp.auth.globalgame.welcome.agreement.checkbox"));
		agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mIsChecked = isChecked;
			}
		});
		final TextView goCommonTermsTextView = ((TextView) view.findViewWithTag("hsp.auth.globalgame.welcome.agreement.textview"));
		goCommonTermsTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the terms page in the webview screen with the URL from LncInfoManager,
				// passing _gnbShow and _history as false and asking to close the current view.
				HSPUiUri termsUrl = HSPUiFactory.getUiUri("webview");
				termsUrl.setParameter("weburl", LncInfoManager.getTermsUrl());
				termsUrl.setParameter("_gnbShow", "false");
				termsUrl.setParameter("_history", "false");
				termsUrl.setParameter("_closecurrentview", "true");
				HSPUiLauncher.getInstance().launch(termsUrl);
			}
		});
	}

	/**
	 * 게스트 로그인 관련 Layout 셋팅
	 * @param view
	 */
	private void initGuestLogin(View view) {
		final LinearLayout guestLoginLayout = ((LinearLayout) view.findViewWithTag("hsp.auth.globalgame.welcome.guest.login"));
		guestLoginLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				synchronized (lock) {
					Log.d(TAG, "Guest Login: "+ mIsProcessing);
					// The flag is only read here; it is set in guestLogin after the user confirms,
					// which is why guestLogin checks it again under the lock.
					if (!mIsProcessing) {
						if (checkAgreement()) {
							DialogManager.showAlertDialogWithOkCancelButton(
									ResourceUtil.getString("hsp.auth.globalgame.welcome.guest.login.alert.title"),
									ResourceUtil.getString("hsp.auth.globalgame.welcome.guest.login.alert"),
									new DialogInterface.OnClickListener()  {
										public void onClick(DialogInterface dialog, int which) {
											// Runs only on confirmation; the cancel button just
											// dismisses the dialog and leaves the flag untouched.
											guestLogin();
										}
									},
									new DialogInterface.OnClickListener()  {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}
							);
						}
					}
				}
				
			}
		});
	}
	
	/**
	 * 지스퀘어 로그인 관련 Layout 셋팅
	 * @param view
	 */
	private void initGsquareLogin(View view) {
		final TextView gsquareLogin = ((TextView) view.findViewWithTag("hsp.auth.globalgame.welcome.gsquare.login"));
		gsquareLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				synchronized (lock) {
					Log.d(TAG, "Gsquare Login: "+ mIsProcessing);
					// G-square login never sets mIsProcessing; it opens the auth.login screen and
					// closes this view.
					if (!mIsProcessing) {
						if (checkAgreement()) {
							HSPUiUri uri = HSPUiFactory.getUiUri("auth.login");
							uri.setParameter("_closecurrentview", "true");
							HSPUiLauncher.getInstance().launch(uri);
						}
					}
					
				}
			}
		});

		// Account creation skips both the agreement check and the processing flag.
		final TextView createGSquareAccountTextView = ((TextView) view.findViewWithTag("hsp.auth.globalgame.welcome.create.gsquare.account"));
		createGSquareAccountTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HSPUiUri uri = HSPUiFactory.getUiUri("auth.create");
				uri.setParameter("_closecurrentview", "true");
				HSPUiLauncher.getInstance().launch(uri);
			
			}
		});
	}
	
	/**
	 * 페이스북 로그인 관련 Layout 셋팅
	 * @param view
	 */
	private void initFacebookLogin(View view) {
		// Wires the Facebook button unconditionally, unlike the G-square layouts, which depend on
		// the Facebook app being installed.
		loginFacebook(view);
	}

	/**
	 * 페이스북 APP 으로 로그인 관련 Layout 셋팅
	 * @param view
	 */
	private void initFacebookAppExistLogin(View view) {
		// Without the Facebook app package the button is hidden and gets no click handler.
		if (AppUtil.isPackageInstalled("com.facebook.katana")) {
			loginFacebook(view);
		} else {
			view.findViewWithTag("hsp.auth.globalgame.welcome.facebook.login").setVisibility(View.GONE);
		}
	}
	
	/**
	 * 페이스북 로그인 버튼 Layout 셋팅
	 * @param view
	 */
	private void loginFacebook(View view) {
		final TextView facebookLogin = ((TextView) view.findViewWithTag("hsp.auth.globalgame.welcome.facebook.login"));
		facebookLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				synchronized (lock) {
					Log.d(TAG, "Facebook Login: "+ mIsProcessing);
					if (!mIsProcessing) {
						try {
							// Logs a Base64 SHA digest of each app signature; either lookup
							// failure is only logged, and the login continues.
							PackageInfo info = ResourceUtil.getContext().getPackageManager().getPackageInfo(
									ResourceUtil.getActivity().getPackageName(),
									PackageManager.GET_SIGNATURES);
							for (Signature signature : info.signatures) {
								MessageDigest md = MessageDigest.getInstance("SHA");
								md.update(signature.toByteArray());
								Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
							}
						} catch (PackageManager.NameNotFoundException e) {
							Log.e(TAG, e.toString());
						} catch (NoSuchAlgorithmException e) {
							Log.e(TAG, e.toString());
						}
						if (checkAgreement()) {
							// Set before the session opens, so further taps on any guest or
							// Facebook button are ignored until the callback reports an opened or
							// closed session.
							mIsProcessing = true;
							Session.openActiveSession(ResourceUtil.getActivity(), true, LncInfoManager.getSnsConsumerKey("facebook4Auth"), new Session.StatusCallback() {
								public void call(Session session, SessionState state, Exception exception) {
									Log.d(TAG, "SessionState::"+ state.toString());
									// The callback can also fire for in-between states. Only an
									// opened or closed session ends the attempt, clearing the flag
									// and closing the dialog.
									if(session.isOpened() || session.isClosed()) {
										synchronized (lock) {
											mIsProcessing = false;
										}
										DialogManager.closeDialog();
										if (session.isOpened()) {
											Log.d(TAG, "session.getAccessToken() received");
											String consumerkey = LncInfoManager.getSnsConsumerKey("facebook4Auth");
											String consumerSecret = LncInfoManager.getSnsConsumerSecret("facebook4Auth");
											LncIdpInfo lncIdpInfo = LncInfoManager.getIdpInfo("gsquare");
											String channelId = lncIdpInfo.getId();
											// extraData stays empty unless the gsquare IDP info
											// has an id; with an id of abc it becomes
											// {"CLIENT_ID":"abc"}.
											String extraData = "";
											Map<String, String> obj = new LinkedHashMap<String, String>();
											if (!TextUtils.isEmpty(channelId)) {
												obj.put("CLIENT_ID", channelId);
												extraData	= JSONValue.toJSONString(obj);
											}
											// Builds the OAuth data from the facebook4Auth
											// consumer key and secret, the session access token,
											// and its expiry as epoch milliseconds.
											OAuthData oAuthData = OAuthData.createGlobalGameGSquareOAuthData(consumerkey, consumerSecret, session.getAccessToken(), "", session.getExpirationDate().getTime(), extraData);
											Log.d(TAG, "facebook consumerkey::"+ consumerkey);
											facebookByOAuth(oAuthData);
										} else {
											// A session that closed without opening counts as a
											// failure: the user gets an OK alert, and the
											// exception, when present, is logged.
											DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.auth.globalgame.welcome.facebook.login.fail.alert.title"), ResourceUtil.getString("hsp.auth.globalgame.welcome.facebook.login.fail.alert"), null);
											if (exception != null) {
												Log.e(TAG, exception.toString());
											}
										}
									}
								}
							});
						}
					}
				}
				
			}
		});
	}

	/**
	 * CP 별 Layout 설정
	 * @param view
	 * @param isLandScape
	 */
	private void initView(View view, boolean isLandScape) {
		if (isLandScape) {
			resizeHeightWithDeviceScrn(view, isLandScape, WELCOMEVIEW_LAND_WIDTH_SIZE, WELCOMEVIEW_LAND_HEIGHT_SIZE);
		} else {
			resizeHeightWithDeviceScrn(view, isLandScape, WELCOMEVIEW_PORT_WIDTH_SIZE, WELCOMEVIEW_PORT_HEIGHT_SIZE);
		}
		// Listeners attach to this layout's own views, so this runs once for each of the two
		// layouts.
		initAgreement(view);
		initGuestLogin(view);
		// Mirrors the constructor's choice: guest-only wires nothing more, G-square adds the
		// G-square and Facebook-app buttons, and otherwise the plain Facebook button is wired.
		if (!mTheme.getOnlyGuestButton()) {
			if (mTheme.getUseGsquareLogin()) {
				initGsquareLogin(view);
				initFacebookAppExistLogin(view);
			} else {
				initFacebookLogin(view);
			}
		}
	}

	/**
	 * ui 화면 사이즈에 따른 layout ImageView 사이즈 조정
	 * @param view
	 * @param isLandScape
	 * @param imgWidth
	 * @param imgHeight
	 */
	private void resizeHeightWithDeviceScrn(View view, boolean isLandScape, int imgWidth, int imgHeight) {
		Display dis = ((WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
		DisplayMetrics metrics = new DisplayMetrics();  
		int resizeImgForScrn = 0;
		int deviceWidth = 0;
		int deviceHeight = 0;
		// In portrait the display size is taken as it is; any other orientation swaps the
		// display width and height, so deviceWidth and deviceHeight hold the portrait-oriented
		// size whichever way the device is held when both layouts are built.
		if(DeviceController.getOrientation() == Configuration.ORIENTATION_PORTRAIT){
			deviceWidth = dis.getWidth();
			deviceHeight = dis.getHeight();
		}else{
			deviceWidth = dis.getHeight(); // swap
			deviceHeight = dis.getWidth(); // swap
		}

		// The landscape layout scales by the portrait-oriented height and the portrait layout by
		// the width. A 720 by 1280 portrait-oriented size gives 720*459/480 = 688 for portrait and
		// 1280*252/800 = 403 for landscape, because integer division truncates.
		if (isLandScape) {
			resizeImgForScrn = (deviceHeight * imgHeight) / imgWidth;					
		} else {
			resizeImgForScrn = (deviceWidth * imgHeight) / imgWidth;
		}
		Log.d(TAG, "resizeImgForScrn : "+ resizeImgForScrn +" : imgHeight : "+ imgHeight +" : imgWidth : "+ imgWidth);
		ImageView welcomeBgUp = (ImageView) view.findViewWithTag("hsp.auth.welcome.bg.up");
		// Only the height of the top image changes; its width and scale type come from the layout
		// and the theme.
		welcomeBgUp.getLayoutParams().height = resizeImgForScrn;
	}
	
	@Override
	public void onRotate(int orientType) {
		if (orientType == Configuration.ORIENTATION_PORTRAIT) {
			// Any orientation other than portrait shows the landscape layout. After the layout
			// swap, the checkbox is synced from mIsChecked because the other layout's checkbox may
			// have changed it.
			setView(mPortView);
			CheckBox agreeCheckBox = ((CheckBox) mPortView.findViewWithTag("hsp.auth.globalgame.welcome.agreement.checkbox"));
			agreeCheckBox.setChecked(mIsChecked);
		} else {
			setView(mLandView);
			CheckBox agreeCheckBox = ((CheckBox) mLandView.findViewWithTag("hsp.auth.globalgame.welcome.agreement.checkbox"));
			agreeCheckBox.setChecked(mIsChecked);
		}
	}
	/**
	 * 게스트 로그인
	 */
	private void guestLogin() {
		// A second confirmed dialog (two quick taps) starts no second login.
		synchronized (lock) {
			if (mIsProcessing) {
				return;
			}
			mIsProcessing = true;
		}
		// The progress dialog is shown only after the flag is set, and the handler closes it
		// before clearing the flag.
		DialogManager.showProgressDialog(false);
		HSPLoginService.guestLogin(new HSPResHandler() {
			@Override
			public void onReceive(Object context, HSPResult result, byte[] recData) {
				DialogManager.closeProgressDialog();
				synchronized (lock) {
					mIsProcessing = false;
				}
				if (result.getCode() != HSPResult.SUCCESS) {
					Log.e(TAG, "guestLogin failed: "+ result.getCode());
					// These two result codes close every view without an error alert, the same
					// handling as in facebookByOAuth.
					if (result.getCode() == -2130706321 || result.getCode() == 1310831) {
						closeAllView();
					}else {
						HSPResultUtil.showErrorAlertDialog(result);
					}
				} else {
					// Marks the login as coming from the welcome screen before closing, reversing
					// the reset done in the constructor.
					HSPLoginService.setWelcomeLogin(true);
					closeAllView();
				}
			}
		});
		
	}

	/**
	 * 페이스북 oAuth 로그인 요청
	 * @param auth
	 */
	private void facebookByOAuth(OAuthData auth) {
		// Leaves mIsProcessing alone, because the session callback already cleared it before
		// calling this method.
		HSPLoginService.loginByOAuth("facebook", auth, 
				new HSPResHandler() {
			@Override
			public void onReceive(Object context, HSPResult result, byte[] recData) {
				Log.d(TAG, "loginByOAuth result : "+ result);
				Log.d(TAG, "HSPLoginService.getExtraData : "+HSPSilosService.getExtraData());
				if (result.isSuccess()) {
					HSPLoginService.setWelcomeLogin(true);
					closeAllView();
				} else {
					Log.e(TAG, result.toString());
					if (result.getCode() == -2130706321 || result.getCode() == 1310831) {
						closeAllView();
					}else {
						// Other failures show the error and then close only this view once
						// dismissed, whereas a failed guest login leaves the welcome view open.
						HSPResultUtil.showErrorAlertDialog(result, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								closeView();
							}
						});
					}
				}
			}
		});
	}
	
	/**
	 * 이용약관 동의 체크
	 * @return
	 */
	private boolean checkAgreement() {
		// Alerts whenever the box is unchecked and returns the current flag, so callers act only
		// on true and need no alert of their own.
		if (!mIsChecked) {
			DialogManager.showAlertDialogWithOkButton(
					ResourceUtil.getString("hsp.auth.globalgame.welcome.agreement.alert.title"),
					ResourceUtil.getString("hsp.auth.globalgame.welcome.agreement.alert"),
					null
			);
		}
		return mIsChecked;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards activity results to the active Facebook session so that session can deliver its
		// state changes to the callback set in loginFacebook.
		Session.getActiveSession().onActivityResult(ResourceUtil.getActivity(), requestCode, resultCode, data);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Releases the HSPInternalState lock every time this view pauses.
		HSPInternalState.unlock();
	}
	/**
	 * Each theme item is optional: a missing item, an unknown drawable or an unrecognized scale
	 * type keeps the layout's own value, and the scale type applies only to the top image.
	 */
	private void applyUiTheme() {
		ImageView welcomeBgUpPort = (ImageView) mPortView.findViewWithTag("hsp.auth.welcome.bg.up");
		LinearLayout welcomeBgDownPort = (LinearLayout) mPortView.findViewWithTag("hsp.auth.welcome.bg.down");

		String bgImageUpPort = mTheme.getBackgroundImageUpPort();	
		if (bgImageUpPort != null) {
			Drawable d = ResourceUtil.getDrawable(bgImageUpPort);
			if (d != null) {
				welcomeBgUpPort.setImageDrawable(d);
			}
		}
		String bgImageDownPort = mTheme.getBackgroundImageDownPort();
		if (bgImageDownPort != null) {
			Drawable d = ResourceUtil.getDrawable(bgImageDownPort);
			if (d != null) {
				welcomeBgDownPort.setBackgroundDrawable(d);
			}
		}
		String bgImageScaleTypePort = mTheme.getBackgroundImageScaleTypePort();
		if (bgImageScaleTypePort != null) {
			ImageView.ScaleType scaleType = HSPUiTheme.getScaleType(bgImageScaleTypePort);
			if (scaleType != null) {
				welcomeBgUpPort.setScaleType(scaleType);
			}
		}
		
		ImageView welcomeBgUpLand = (ImageView) mLandView.findViewWithTag("hsp.auth.welcome.bg.up");
		LinearLayout welcomeBgDownLand = (LinearLayout) mLandView.findViewWithTag("hsp.auth.welcome.bg.down");

		String bgImageUpLand = mTheme.getBackgroundImageUpLand();	
		if (bgImageUpLand != null) {
			Drawable d = ResourceUtil.getDrawable(bgImageUpLand);
			if (d != null) {
				welcomeBgUpLand.setImageDrawable(d);
			}
		}
		String bgImageDownLand = mTheme.getBackgroundImageDownLand();
		if (bgImageDownLand != null) {
			Drawable d = ResourceUtil.getDrawable(bgImageDownLand);
			if (d != null) {
				welcomeBgDownLand.setBackgroundDrawable(d);
			}
		}
		String bgImageScaleTypeLand = mTheme.getBackgroundImageScaleTypeLand();
		if (bgImageScaleTypeLand != null) {
			ImageView.ScaleType scaleType = HSPUiTheme.getScaleType(bgImageScaleTypeLand);
			if (scaleType != null) {
				welcomeBgUpLand.setScaleType(scaleType);
			}
		}
	}
	/**
	 * Reads welcome-view settings from an HSPUiTheme by fixed item names; each getter queries the
	 * theme again on every call.
	 */
	private class GlobalWelcomeViewTheme {

		private final HSPUiTheme theme;

		GlobalWelcomeViewTheme () {
			theme = new HSPUiTheme();
		}

		boolean getOnlyGuestButton() {
			// A missing item reads as on, because null does not equal no and the negation gives
			// true; only no, in any letter case, turns the flag off.
			return ! "no".equalsIgnoreCase( theme.getUiThemeItem("GLOBALGAME_WELCOME_VIEW_ONLY_GUESTBUTTON") );
		}
		
		boolean getUseGsquareLogin() {
			return ! "no".equalsIgnoreCase( theme.getUiThemeItem("GLOBALGAME_WELCOME_VIEW_USE_GSQUARE_LOGIN") );
		}

		String getBackgroundImageUpPort() {
			return theme.getUiThemeItem("GLOBALGAME_WELCOME_VIEW_BACKGROUND_IMAGE_UP_PORT");
		}

		String getBackgroundImageDownPort () {
			return theme.getUiThemeItem("GLOBALGAME_WELCOME_VIEW_BACKGROUND_IMAGE_DOWN_PORT");
		}
		
		String getBackgroundImageUpLand () {
			return theme.getUiThemeItem("GLOBALGAME_WELCOME_VIEW_BACKGROUND_IMAGE_UP_LAND");
		}

		String getBackgroundImageDownLand () {
			return theme.getUiThemeItem("GLOBALGAME_WELCOME_VIEW_BACKGROUND_IMAGE_DOWN_LAND");
		}
		
		String getBackgroundImageScaleTypePort () {
			return theme.getUiThemeItem("GLOBALGAME_WELCOME_VIEW_BACKGROUND_IMAGE_SCALE_TYPE_PORT");
		}
		

		String getBackgroundImageScaleTypeLand () {
			return theme.getUiThemeItem("GLOBALGAME_WELCOME_VIEW_BACKGROUND_IMAGE_SCALE_TYPE_LAND");
		}
	}

}
