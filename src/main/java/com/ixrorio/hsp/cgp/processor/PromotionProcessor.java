/*
 * Runs a promotion check against the server and turns the answer into what the client shows and
 * rewards. requestCGPServer sends a promotion-info request and blocks for the answer.
 * getResponseCheck reduces that answer to promotion, reward and install-reward flags,
 * getCGPResponse copies the matching Promotion blocks into CGPData, and getPromotionInfo downloads
 * button and banner images into a PromotionInfo. checkRewardDB then clears flags for rewards the
 * local database marks as already granted, and checkReportImpression publishes the final state and
 * calls reportBI. One ResponseCheck passes through these steps, several of them change its flags,
 * and results are also stored in the CGPService singleton.
 */
package com.ixrorio.hsp.cgp.processor;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.cgp.constant.CGPType;
import com.ixrorio.hsp.cgp.core.CGPService;
import com.ixrorio.hsp.cgp.db.CGPDBManager;
import com.ixrorio.hsp.cgp.db.CGPDBObject;
import com.ixrorio.hsp.cgp.model.PromotionCheckInfo;
import com.ixrorio.hsp.cgp.model.PromotionInfo;
import com.ixrorio.hsp.cgp.model.ResponseCheck;
import com.ixrorio.hsp.cgp.request.HttpRequest;
import com.ixrorio.hsp.cgp.response.CGPData;
import com.ixrorio.hsp.cgp.response.CGPResponse;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.core.HSPUiResHandler;
import com.ixrorio.hsp.core.MashupMessageUtil;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.DeviceInfoUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetPromotionInfo;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetPromotionInfo;
import com.ixrorio.hsp.xdr.hsp13.response.Promotion;

import java.util.Map;

/**
 * Holds only static methods and constants, so all shared state lives in the ResponseCheck passed
 * between the methods and in the CGPService singleton.
 */
public class PromotionProcessor {

	private static final String TAG = "PromotionProcessor";
	private static final String ENCRYPTION_SEED = "hspclient1234";
	/**
	 * isSupportableImage matches these as lowercase substrings anywhere in a URL, not as file
	 * extensions.
	 */
	private static final String JPG = "jpg";
	private static final String PNG = "png";

	/**
	 * Copies one Promotion block of the answer into a new CGPData. promotionInfoType must be
	 * exactly "promoInfo", "rewardInfo" or "rewardInfoByInstall": any other value throws, and a
	 * null type throws NullPointerException from equals. When the chosen block is null, an empty
	 * CGPData is returned rather than null, so callers cannot tell an absent block from a blank
	 * one.
	 */
	public static CGPData getCGPData(PromotionCheckInfo info, String promotionInfoType) throws Exception {
		CGPData data = new CGPData();
		Promotion promotionData = null;

		if (promotionInfoType.equals("promoInfo")) {
			promotionData = info.getPromoInfo();
		} else if (promotionInfoType.equals("rewardInfo")) {
			promotionData = info.getRewardInfo();
		} else if (promotionInfoType.equals("rewardInfoByInstall")) {
			promotionData = info.getRewardInfoByInstall();
		} else {
			throw new Exception("Not defined promotion data.");
		}
		if (promotionData != null) {
			data.setId(promotionData.promotionId);
			data.setName(promotionData.name);
			data.setAdhostGameNo(promotionData.adhostGameNo);
			data.setRewardGameNo(promotionData.rewardGameNo);

			// A NullPointerException from these two setters is only logged, and copying goes on
			// with the button and banner fields, so a block without a page URL still yields image
			// data.
			try {
				data.setPromotionUrl(promotionData.promoPageUrl);
				data.setPromotionGameNo(promotionData.promoGameNo);
			} catch (NullPointerException e) {
				Log.e(TAG, "Not exist promotion url.");
			}

			data.setButtonUrl(promotionData.buttonUrl);
			data.setBannerLandUrl(promotionData.bannerLandUrl);
			data.setBannerPortUrl(promotionData.bannerPortUrl);
			data.setAndroidStoreUrl(promotionData.gameAndroidstoreUrl);
			data.setTypeCode(promotionData.typeCode);
			data.setPackageName(promotionData.packageName);
			data.setBubbleText(promotionData.bubbleText);
			data.setRewardBeforePromotion(promotionData.rewardBeforePromotion);

			// Reward code and value are copied only for the two reward kinds; for promoInfo they
			// keep CGPData's defaults.
			if (promotionInfoType.equals("rewardInfo") || promotionInfoType.equals("rewardInfoByInstall")) {
				data.setRewardCode(promotionData.rewardCode);
				data.setRewardValue(promotionData.rewardValue);
			}
		}

		return data;
	}

	/**
	 * Builds a PromotionInfo with two slots. The first slot holds promotion or normal-reward data,
	 * and the second, in the variables ending in 2, holds install-reward data. Each flag counts
	 * only when its CGPData is non-null.
	 */
	public static PromotionInfo getPromotionData(boolean isPromotion, boolean isNormal, boolean isInstall, CGPData promoData, CGPData rewardData,
			CGPData rewardInstallData) throws Exception {
		int code = 0;
		Bitmap btnBitmap = null;
		Bitmap bannerPortBitmap = null;
		Bitmap bannerLandBitmap = null;
		String text = "";
		String btnUrl = "";
		String bannerPortUrl = "";
		String bannerLandUrl = "";
		int typeCode = 0;
		String rewardCode = "";
		int rewardValue = 0;
		String tempPromoUrl = "";

		// install promotion
		Bitmap btnBitmap2 = null;
		Bitmap bannerPortBitmap2 = null;
		Bitmap bannerLandBitmap2 = null;

		String text2 = "";
		String btnUrl2 = "";
		String bannerPortUrl2 = "";
		String bannerLandUrl2 = "";
		String rewardCode2 = "";
		int rewardValue2 = 0;
		String tempPromoUrl2 = "";

		// The id comes from the last active source in the order promotion, normal reward, install
		// reward; with all three active and non-null, code is the install reward's id.
		if (isPromotion && promoData != null) {
			code = promoData.getId();
		}

		if (isNormal && rewardData != null) {
			code = rewardData.getId();
		}

		if (isInstall && rewardInstallData != null) {
			code = rewardInstallData.getId();
		}

		// Download results per image: slots 0 to 2 hold the first slot's button, portrait banner
		// and landscape banner, and 3 to 5 the same for install data. The array goes to CGPService
		// after each block, so the last call carries every filled slot, and unfilled slots stay
		// null.
		String[] imageResult = new String[6];

		try {
			int gameNo = HSPCore.getInstance().getGameNo();

			if (isPromotion && promoData != null) {
				btnUrl = promoData.getButtonUrl();
				bannerPortUrl = promoData.getBannerPortUrl();
				bannerLandUrl = promoData.getBannerLandUrl();
				Log.i(TAG, "btnUrl[" + btnUrl + "]");
				Log.i(TAG, "bannerPortUrl[" + bannerPortUrl + "]");
				Log.i(TAG, "bannerLandUrl[" + bannerLandUrl + "]");

				if (!TextUtils.isEmpty(btnUrl)) {
					btnBitmap = ImageDownloadUtil.downloadImageSupportedFileCache(btnUrl, gameNo, "pbtn");
				} else {
					btnBitmap = null;
				}
				// The result is read even when the download was skipped for an empty URL, so the
				// slot holds whatever getResult returns at that point.
				imageResult[0] = ImageDownloadUtil.getResult();

				if (!TextUtils.isEmpty(bannerPortUrl)) {
					bannerPortBitmap = ImageDownloadUtil.downloadImageSupportedFileCache(bannerPortUrl, gameNo, "pbanp");
				} else {
					bannerPortBitmap = null;
				}
				imageResult[1] = ImageDownloadUtil.getResult();

				if (!TextUtils.isEmpty(bannerLandUrl)) {
					bannerLandBitmap = ImageDownloadUtil.downloadImageSupportedFileCache(bannerLandUrl, gameNo, "pbanl");
				} else {
					bannerLandBitmap = null;
				}
				imageResult[2] = ImageDownloadUtil.getResult();

				CGPService.getInstance().setImageInfo(imageResult);

				text = promoData.getBubbleText();
				typeCode = promoData.getTypeCode();
				btnUrl = promoData.getButtonUrl();

				// Only the promotion block sets the page URL, and a later reward block does not
				// clear it. With both flags on, the result pairs reward images and text with the
				// promotion's page URL.
				tempPromoUrl = promoData.getPromotionUrl();
			}

			// When isPromotion and isNormal both hold, this block runs second and overwrites the
			// URLs, bitmaps, text and type code taken from promoData, even though images for both
			// were downloaded.
			if (isNormal && rewardData != null) {
				btnUrl = rewardData.getButtonUrl();
				bannerPortUrl = rewardData.getBannerPortUrl();
				bannerLandUrl = rewardData.getBannerLandUrl();
				Log.i(TAG, "btnUrl[" + btnUrl + "]");
				Log.i(TAG, "bannerPortUrl[" + bannerPortUrl + "]");
				Log.i(TAG, "bannerLandUrl[" + bannerLandUrl + "]");

				if (!TextUtils.isEmpty(btnUrl)) {
					btnBitmap = ImageDownloadUtil.downloadImageSupportedFileCache(btnUrl, gameNo, "rbtn");
				} else {
					btnBitmap = null;
				}
				imageResult[0] = ImageDownloadUtil.getResult();

				if (!TextUtils.isEmpty(bannerPortUrl)) {
					bannerPortBitmap = ImageDownloadUtil.downloadImageSupportedFileCache(bannerPortUrl, gameNo, "rbanp");
				} else {
					bannerPortBitmap = null;
				}
				imageResult[1] = ImageDownloadUtil.getResult();

				if (!TextUtils.isEmpty(bannerLandUrl)) {
					bannerLandBitmap = ImageDownloadUtil.downloadImageSupportedFileCache(bannerLandUrl, gameNo,
					"rbanl");
				} else {
					bannerLandBitmap = null;
				}
				imageResult[2] = ImageDownloadUtil.getResult();

				CGPService.getInstance().setImageInfo(imageResult);

				text = rewardData.getBubbleText();
				typeCode = rewardData.getTypeCode();
				btnUrl = rewardData.getButtonUrl();

				rewardCode = rewardData.getRewardCode();
				rewardValue = rewardData.getRewardValue();
			}

			// Install data goes into separate variables so it can sit beside the first slot; the
			// first slot's type code is kept.
			if (isInstall && rewardInstallData != null) {
				String installBtnUrl = rewardInstallData.getButtonUrl();
				String installBannerPortUrl = rewardInstallData.getBannerPortUrl();
				String installBannerLandUrl = rewardInstallData.getBannerLandUrl();
				Log.i(TAG, "btnUrlByInstall[" + installBtnUrl + "]");
				Log.i(TAG, "bannerPortUrlByInstall[" + installBannerPortUrl + "]");
				Log.i(TAG, "bannerLandUrlByInstall[" + installBannerLandUrl + "]");

				if (!TextUtils.isEmpty(installBtnUrl)) {
					btnBitmap2 = ImageDownloadUtil.downloadImageSupportedFileCache(installBtnUrl, gameNo, "rbtn");
				} else {
					btnBitmap2 = null;
				}
				imageResult[3] = ImageDownloadUtil.getResult();

				if (!TextUtils.isEmpty(installBannerPortUrl)) {
					bannerPortBitmap2 = ImageDownloadUtil.downloadImageSupportedFileCache(installBannerPortUrl, gameNo, "rbanp");
				} else {
					bannerPortBitmap2 = null;
				}
				imageResult[4] = ImageDownloadUtil.getResult();

				if (!TextUtils.isEmpty(installBannerLandUrl)) {
					bannerLandBitmap2 = ImageDownloadUtil.downloadImageSupportedFileCache(installBannerLandUrl, gameNo, "rbanl");
				} else {
					bannerLandBitmap2 = null;
				}
				imageResult[5] = ImageDownloadUtil.getResult();

				CGPService.getInstance().setImageInfo(imageResult);

				text2 = rewardInstallData.getBubbleText();
				btnUrl2 = rewardInstallData.getButtonUrl();
				bannerPortUrl2 = installBannerPortUrl;
				bannerLandUrl2 = installBannerLandUrl;

				rewardCode2 = rewardInstallData.getRewardCode();
				rewardValue2 = rewardInstallData.getRewardValue();
			}
		} catch (Exception ex) {
			// Any failure here, such as a download error, discards everything gathered so far and
			// yields an empty PromotionInfo, losing the id computed above.
			Log.e(TAG, "Fail to set PromotionInfo.", ex);
			return new PromotionInfo();
		}
		return new PromotionInfo(code, text, btnUrl, bannerPortUrl, bannerLandUrl, btnBitmap, bannerPortBitmap, bannerLandBitmap, typeCode, rewardCode,
		rewardValue, tempPromoUrl, text2, btnUrl2, bannerPortUrl2, bannerLandUrl2, btnBitmap2, bannerPortBitmap2, bannerLandBitmap2, rewardCode2, rewardValue2,
		tempPromoUrl2);
	}

	/**
	 * Clears the promotion flag only when a promotion exists, rewardBeforePromotion is false, the
	 * promoted package is already installed and promotionType is not 2. It returns the flag as it
	 * then stands, so with promotionType 2 an installed game keeps the promotion on.
	 */
	public static boolean verifyRewardBeforePromotion(ResponseCheck responseCheck, boolean rewardBeforePromotion, CGPData promoData) throws Exception {
		if (promoData != null && rewardBeforePromotion == false) {
			Log.d(TAG, "프로모션이 있고 이전 설치자 보상 안함");

			if (CGPService.getInstance().checkGameInstallation(promoData.getPackageName())) {
				if (2 != responseCheck.getPromotionType()) {
					Log.d(TAG, "설치가 되있어서 프로모션 false");
					responseCheck.setPromotionCheck(false);
				}

			}

		}

		return responseCheck.isPromotionCheck();
	}

	/**
	 * Sends the request and blocks for up to 8000 ms for the answer. The request is sent while
	 * lock is held, and the handler must take lock before it can notify. This means the notify
	 * cannot arrive before wait starts. Without an answer (timeout, interrupt or a failed request)
	 * null is returned, and a late answer fills an object that nobody reads.
	 */
	public static PromotionCheckInfo requestCGPServer(HttpRequest request) {
		final PromotionCheckInfo promotionCheck = new PromotionCheckInfo();
		// Monitor of this one request, so the answer to an earlier, timed-out request cannot wake it.
		final Object lock = new Object();
		// The anonymous handler writes this one-element array and the waiting thread reads it, and
		// both touch it only while holding lock.
		final boolean[] received = { false };

		HSPResHandler handler = new HSPUiResHandler() {
			public void onReceive(Object context, HSPResult result,
					byte[] body) {
				synchronized (lock) {
					AnsGetPromotionInfo ans = new AnsGetPromotionInfo();
					// The handler fills promotionCheck even for a failed result; only received
					// decides whether the caller gets the object.
					MashupMessageUtil.load(ans, body);

					promotionCheck.setPromotionCheck(ans.promoCheck);
					promotionCheck.setRewardCheck(ans.rewardCheck);
					promotionCheck.setRewardCheckByInstall(ans.rewardCheckByInstall);
					promotionCheck.setEventType(ans.eventType);
					promotionCheck.setPromoInfo(ans.promoInfo);
					promotionCheck.setRewardInfo(ans.rewardInfo);
					promotionCheck.setRewardInfoByInstall(ans.rewardInfoByInstall);
					promotionCheck.setPromotionType(ans.promotionType);
					promotionCheck.setResult(ans.result);

					Log.d(TAG, "PromotionCheckInfo: " + promotionCheck);

					received[0] = result.isSuccess();
					lock.notify();
				}
			}
		};

		ReqGetPromotionInfo message = new ReqGetPromotionInfo();
		MashupMessageUtil.makeHeader(message.header);

		// A missing or non-numeric memberNo, gameNo or deviceInfo makes valueOf throw
		// NumberFormatException here, before any request is sent, and this method does not catch
		// it.
		Map<String, String> param = request.parameterMap;
		message.memberNo = Long.valueOf(param.get("memberNo"));
		message.gameNo = Integer.valueOf(param.get("gameNo"));
		message.gameVersion = param.get("gameVersion");
		message.deviceInfo = Integer.valueOf(param.get("deviceInfo"));
		message.deviceId = DeviceInfoUtil.getEncryptMacAddress(ResourceUtil.getContext(), true);

		synchronized (lock) {
			MashupMessageUtil.request(message, handler);

			try {
				// This is a single timed wait. If it returns before the handler has run, for
				// example after a spurious wakeup, received is still false and the method returns
				// null.
				lock.wait(8000);
			} catch (InterruptedException e) {
				Log.e(TAG, "requestCGPServer exception : ", e);
			}
			if (!received[0]) {
				return null;
			}
		}

		return promotionCheck;
	}

	/**
	 * Turns the answer into a ResponseCheck holding the three flags and the promotion type. A
	 * non-zero result is only logged, so flags are taken even from a failed answer. A null
	 * promotionCheck throws inside the try and yields null.
	 */
	public static ResponseCheck getResponseCheck(PromotionCheckInfo promotionCheck) {
		ResponseCheck responseCheck = null;

		try {
			int status = promotionCheck.getResult();

			if (status != 0) {
				Log.e(TAG, "checkPromotion status : " + status);
			}

			boolean promotion = promotionCheck.isPromotionCheck();
			boolean reward = promotionCheck.isRewardCheck();
			boolean rewardInstall = promotionCheck.isRewardCheckByInstall();
			int promotionType = promotionCheck.getPromotionType();
			Log.d(TAG, "Promotion check : " + promotion + ", Reward check : " + reward + ", rewardCheckByInstall : " + rewardInstall + ", promotionTp : "
			+ promotionType);
			responseCheck = new ResponseCheck(promotion, reward, rewardInstall, promotionType);
		} catch (Exception e) {
			Log.e(TAG, "getResponseCheck exception : ", e);
		}

		return responseCheck;
	}

	/**
	 * Returns null when the answer's result is not 0 or any step throws. Promotion data is copied
	 * only when the promotion flag is set. Reward and install-reward data are copied only for
	 * CROSS_GAME_PROMOTION and only when their flags are set, so other event types leave them
	 * unset.
	 */
	public static CGPResponse getCGPResponse(PromotionCheckInfo promotionCheck, ResponseCheck responseCheck) {
		CGPResponse cgpResponse = null;

		try {
			cgpResponse = new CGPResponse();
			int status = promotionCheck.getResult();
			int eventType = 0;

			if (status != 0) {
				Log.e(TAG, "** Response Fail [status : " + status + "]");
				cgpResponse = null;
			} else {
				// If reading the event type throws NullPointerException, eventType stays 0 and
				// that value is converted.
				try {
					eventType = promotionCheck.getEventType();
				} catch (NullPointerException e) {
					Log.e(TAG, "Not exist event type. Set default type (CGP)");
				}
				cgpResponse.setEventType(CGPType.EventType.valueOf(eventType));

				/**
				 * 프로모션 정보 셋팅.
				 */
				CGPData promoData = null;
				if(responseCheck.isPromotionCheck())
					promoData = getCGPData(promotionCheck, "promoInfo");
				cgpResponse.setPromotionInfo(promoData);
				
				if (cgpResponse.getEventType() == CGPType.EventType.CROSS_GAME_PROMOTION) {
					boolean rewardBeforePromotion = false;
					if (responseCheck.isPromotionCheck() && promoData != null) {
						rewardBeforePromotion = promoData.isRewardBeforePromotion();
					}
					
					// This rewrites the promotion flag of the shared responseCheck, which
					// getPromotionInfo and checkReportImpression later read. The reward flags
					// checked below do not depend on it.
					responseCheck.setPromotionCheck(verifyRewardBeforePromotion(responseCheck, rewardBeforePromotion, promoData));

					CGPData rewardData = null;
					if(responseCheck.isRewardCheck())
						rewardData = getCGPData(promotionCheck, "rewardInfo");
					cgpResponse.setRewardInfo(rewardData);

					CGPData rewardInstallData = null;
					if(responseCheck.isRewardCheckByInstall())
						rewardInstallData = getCGPData(promotionCheck, "rewardInfoByInstall");
					cgpResponse.setRewardInfoByInstall(rewardInstallData);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getCGPResponse exception : ", e);
			cgpResponse = null;
		}

		return cgpResponse;
	}

	/**
	 * Decides what to show and stores it in CGPService. Returning null stops the promotion flow,
	 * and a null responseCheck or cgpResponse also gives null.
	 */
	public static PromotionInfo getPromotionInfo(ResponseCheck responseCheck, CGPResponse cgpResponse) {
		PromotionInfo promotionInfo = null;

		try {
			if (responseCheck != null && cgpResponse != null) {
				/**
				 * 설치자 보상 재처리. verifyRewardBeforePromotion 의 내용과 비슷함. 
				 */
				if (0 == responseCheck.getPromotionType()) {
					// For promotionType 0 and a cross-game promotion, the normal reward is
					// withdrawn when the reward game's package is not installed.
					if (cgpResponse.getEventType() == CGPType.EventType.CROSS_GAME_PROMOTION) {
						if (responseCheck.isRewardCheck()) {
							CGPData rewardData = cgpResponse.getRewardInfo();
							if (rewardData != null) {
								if (!CGPService.getInstance().checkGameInstallation(rewardData.getPackageName())) {
									responseCheck.setRewardCheck(false);
								}
							}
						}
					}
				}
				
				// Rewards win over the promotion. When isOneOrAllRewardCheck is true the promotion
				// flag is cleared, so the first slot is built from reward data only.
				if (responseCheck.isOneOrAllRewardCheck()) {
					responseCheck.setPromotionCheck(false);
				}

				/**
				 * 광고 정보 셋팅
				 */
				promotionInfo = getPromotionData(responseCheck.isPromotionCheck(), responseCheck.isRewardCheck(), responseCheck.isRewardCheckByInstall(), cgpResponse.getPromotionInfo(),
				cgpResponse.getRewardInfo(), cgpResponse.getRewardInfoByInstall());
				// This is stored before the image check below, so CGPService keeps the object even
				// when the method then returns null.
				CGPService.getInstance().setPromotionInfo(promotionInfo);
				// Null is returned only when a flag is active, at least one URL contains jpg or
				// png, and all six bitmaps are null. If no URL contains jpg or png, failed
				// downloads do not stop the flow.
				if (
						(
								(responseCheck.isPromotionCheck() || responseCheck.isOneOrAllRewardCheck()) ) 
								&& isSupportableImage(promotionInfo)
				){
					//UI 프로모션
					if(promotionInfo.getButtonImg() == null && promotionInfo.getButtonImg_install() == null){
						//프로모션 케이스에서 이미지다운로드 에러
						if(promotionInfo.getPromotionBannerLandImg() == null && promotionInfo.getPromotionBannerLandImg_install() == null){
							if(promotionInfo.getPromotionBannerPortImg() == null && promotionInfo.getPromotionBannerPortImg_install() == null){
								//배너, 버튼 다운로드 실패 
								//광고 체크 프로세스를 중지 해야 함.
								promotionInfo = null;
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "getPromotionInfo exception : ", ex);
			promotionInfo = null;
		}

		return promotionInfo;

	}

	/**
	 * 프로모션 정보의 이미지 URL 중 jpg 또는 png 가 있는지 본다.
	 */
	public static boolean isSupportableImage(PromotionInfo promotionInfo) {
		// All six URLs are lowercased and searched for jpg or png as substrings. A URL ending in
		// .PNG, or holding png only in its query, counts, but one ending in .jpeg does not. A null
		// URL throws NullPointerException to the caller.
		boolean isSupportableImage = true;

		if (promotionInfo.getPromotionBannerPortUrl().toLowerCase().contains(JPG)
		|| promotionInfo.getPromotionBannerLandUrl().toLowerCase().contains(JPG)
		|| promotionInfo.getButtonUrl().toLowerCase().contains(JPG)
		|| promotionInfo.getPromotionBannerPortUrl().toLowerCase().contains(PNG)
		|| promotionInfo.getPromotionBannerLandUrl().toLowerCase().contains(PNG)
		|| promotionInfo.getButtonUrl().toLowerCase().contains(PNG)
		|| promotionInfo.getPromotionBannerPortUrl_install().toLowerCase().contains(JPG)
		|| promotionInfo.getPromotionBannerLandUrl_install().toLowerCase().contains(JPG)
		|| promotionInfo.getButtonUrl_install().toLowerCase().contains(JPG)
		|| promotionInfo.getPromotionBannerPortUrl_install().toLowerCase().contains(PNG)
		|| promotionInfo.getPromotionBannerLandUrl_install().toLowerCase().contains(PNG)
		|| promotionInfo.getButtonUrl_install().toLowerCase().contains(PNG)) {
			isSupportableImage = true;
		} else {
			isSupportableImage = false;
		}
		return isSupportableImage;
	}

	/**
	 * Looks up the stored reward state for this promotion id and the current member number, and
	 * clears flags for rewards already granted. It returns true whenever both arguments are
	 * non-null and nothing throws, even when no reward flag was set. A context that is not an
	 * Android Context makes the cast throw and gives false.
	 */
	public static boolean checkRewardDB(Object context, ResponseCheck responseCheck, PromotionInfo promotionInfo) {
		boolean success = false;

		try {
			if (responseCheck != null && promotionInfo != null) {
				if (responseCheck.isOneOrAllRewardCheck()) {
					// select data from db
					String[] params = { String.valueOf(promotionInfo.getPromotionId()),
							String.valueOf(HSPCore.getInstance().getMemberNo()) };
					CGPDBObject data = CGPDBManager.getInstance().selectData(
							ResourceUtil.getContext(), params);

					// Status 1 marks the normal reward as done, 2 the install reward and 3 both,
					// and each completes the matching promotion in CGPService and clears its flag.
					// A missing row or any other status changes nothing.
					if (data != null && data.getStatus() == 1) {
						Log.i(TAG, "Already got the reward.");
						CGPService.getInstance().completePromotion((Context) context);
						responseCheck.setRewardCheck(false);
					}
					if (data != null && data.getStatus() == 2) {
						Log.i(TAG, "Already got the reward.");
						CGPService.getInstance().completeInstallPromotion((Context) context);
						responseCheck.setRewardCheckByInstall(false);
					}
					if (data != null && data.getStatus() == 3) {
						Log.i(TAG, "Already got the reward.");
						CGPService.getInstance().completePromotion((Context) context);
						responseCheck.setRewardCheck(false);
						
						CGPService.getInstance().completeInstallPromotion((Context) context);
						responseCheck.setRewardCheckByInstall(false);
					}
					
					// With no flag left, CGPService gets an empty PromotionInfo and a
					// CROSS_GAME_PROMOTION CGPResponse. The reassignment of promotionInfo is
					// local, so the caller's object is unchanged.
					if(responseCheck.isPromotionCheck() == false && responseCheck.isOneOrAllRewardCheck() == false){
						promotionInfo = new PromotionInfo();
						CGPResponse cgpResponse = new CGPResponse(0, CGPType.EventType.CROSS_GAME_PROMOTION);
						CGPService.getInstance().setCgpResponse(cgpResponse);
						CGPService.getInstance().setPromotionInfo(promotionInfo);
					}
				}
				success = true;
			} else {
				Log.e(TAG, "responseCheck , promotionInfo is null");
			}
		} catch (Exception e) {
			Log.e(TAG, "checkRewardDB exception : ", e);
		}

		return success;
	}

	/**
	 * Copies the final flags from responseCheck into cgpResponse and stores both objects in
	 * CGPService before reportBI(1) is called. It returns false if any step throws, for example on
	 * a null argument.
	 */
	public static boolean checkReportImpression(ResponseCheck responseCheck, CGPResponse cgpResponse, PromotionInfo promotionInfo) {
		
		boolean success = false;

		try {
			cgpResponse.setPromotionCheck(responseCheck.isPromotionCheck());
			cgpResponse.setRewardCheck(responseCheck.isRewardCheck());
			cgpResponse.setRewardCheckByInstall(responseCheck.isRewardCheckByInstall());

			CGPService.getInstance().setCgpResponse(cgpResponse);
			CGPService.getInstance().setPromotionInfo(promotionInfo);

			Log.d(TAG, "CGP Data : " + cgpResponse.toString());
			Log.d(TAG, "promotionInfo : " + promotionInfo.toString());

			Log.d(TAG, "** Report Promotion Impression. **");
			CGPService.getInstance().reportBI(1);

			success = true;
		} catch (Exception e) {
			Log.e(TAG, "responseSuccess exception : ", e);
		}

		return success;
	}
}
