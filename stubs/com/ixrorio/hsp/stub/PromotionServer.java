/*
 * Stand-in for the promotion part of the game's server (the HSP server), used in tests and tries; not part of the SDK.
 */
package com.ixrorio.hsp.stub;

import com.ixrorio.hsp.xdr.hsp13.request.ReqDeletePromotionRecord;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetPromotionInfo;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSingleGameRewardCompleted;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSingleGameRewardCompletedByInstall;
import com.ixrorio.hsp.xdr.hsp13.response.AnsDeletePromotionRecord;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetPromotionInfo;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSingleGameRewardCompleted;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSingleGameRewardCompletedByInstall;
import com.ixrorio.hsp.xdr.hsp13.response.Promotion;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * The game server stand-in with the promotion part: per game, the offer a test gives it (a promotion, a reward, an
 * install reward, event and promotion type); per member, the rewards offered (pending) and completed. A completed
 * reward is no longer offered until the member's record of that promotion is deleted. Images whose name ends in
 * .png or .jpg are drawn on request and served by GET from an image server of its own on 127.0.0.1
 * ({@link #imageUrl}); other names answer 404. {@link #stop()} stops both ("server down"), {@link #start()} again
 * brings them back with the state kept.
 */
public class PromotionServer extends GameServer {

	/** The answer to completing a reward that is not pending, or deleting a record there is not. */
	public static final int NOTHING_TO_DO = 1;

	private static final class Offer {
		Promotion promotion;
		Promotion reward;
		Promotion installReward;
		int eventType;
		int promotionType;
	}

	private final Map<Integer, Offer> offers = new HashMap<Integer, Offer>();
	/** member -> "promotionId/kind" (kind r: reward, i: install reward) */
	private final Map<Long, Set<String>> pending = new HashMap<Long, Set<String>>();
	private final Map<Long, Set<String>> completed = new HashMap<Long, Set<String>>();

	private HttpServer images;
	private int imagePort;

	public PromotionServer() {
		addHandler(ReqGetPromotionInfo.class, this::getPromotionInfo);
		addHandler(ReqSingleGameRewardCompleted.class, req -> {
			AnsSingleGameRewardCompleted ans = new AnsSingleGameRewardCompleted();
			ans.result = complete(req.memberNo, req.promotionId, "r");
			return ans;
		});
		addHandler(ReqSingleGameRewardCompletedByInstall.class, req -> {
			AnsSingleGameRewardCompletedByInstall ans = new AnsSingleGameRewardCompletedByInstall();
			ans.result = complete(req.memberNo, req.promotionId, "i");
			return ans;
		});
		addHandler(ReqDeletePromotionRecord.class, this::deleteRecord);
	}

	/** What the game offers from now on; null blocks are not offered. */
	public synchronized void setOffer(int gameNo, Promotion promotion, Promotion reward, Promotion installReward, int eventType,
			int promotionType) {
		Offer offer = new Offer();
		offer.promotion = promotion;
		offer.reward = reward;
		offer.installReward = installReward;
		offer.eventType = eventType;
		offer.promotionType = promotionType;
		offers.put(gameNo, offer);
	}

	/** A promotion block with its three image URLs named from the prefix and the extension (e.g. "png"). */
	public Promotion newPromotion(int promotionId, String packageName, String imagePrefix, String ext) {
		Promotion p = new Promotion();
		p.promotionId = promotionId;
		p.name = "promotion " + promotionId;
		p.packageName = packageName;
		p.bubbleText = "Play " + packageName;
		p.promoPageUrl = "http://127.0.0.1:" + imagePort + "/page/" + promotionId;
		p.gameAndroidstoreUrl = "market://details?id=" + packageName;
		p.buttonUrl = imageUrl(imagePrefix + "_btn." + ext);
		p.bannerPortUrl = imageUrl(imagePrefix + "_port." + ext);
		p.bannerLandUrl = imageUrl(imagePrefix + "_land." + ext);
		p.rewardCode = "";
		return p;
	}

	/** The URL of an image of this server (known after start). */
	public synchronized String imageUrl(String name) {
		return "http://127.0.0.1:" + imagePort + "/img/" + name;
	}

	public synchronized boolean isCompleted(long memberNo, int promotionId, boolean install) {
		Set<String> done = completed.get(memberNo);
		return done != null && done.contains(promotionId + (install ? "/i" : "/r"));
	}

	@Override
	public synchronized void start() throws IOException {
		super.start();
		images = HttpServer.create(new InetSocketAddress("127.0.0.1", imagePort), 0);
		images.createContext("/img/", this::serveImage);
		images.start();
		imagePort = images.getAddress().getPort();
	}

	@Override
	public synchronized void stop() {
		super.stop();
		if (images != null) {
			images.stop(0);
			images = null;
		}
	}

	private static Set<String> of(Map<Long, Set<String>> map, long memberNo) {
		return map.computeIfAbsent(memberNo, k -> new HashSet<String>());
	}

	/** Offers what the member has not completed yet; what is offered becomes pending. */
	private AnsGetPromotionInfo getPromotionInfo(ReqGetPromotionInfo req) {
		AnsGetPromotionInfo ans = new AnsGetPromotionInfo();
		if (req.memberNo == 0) {
			ans.result = BAD_REQUEST;
			return ans;
		}
		Offer offer = offers.get(req.gameNo);
		if (offer == null) {
			return ans;
		}
		ans.eventType = offer.eventType;
		ans.promotionType = offer.promotionType;
		ans.promoCheck = offer.promotion != null;
		ans.promoInfo = offer.promotion;
		ans.rewardCheck = offer(req.memberNo, offer.reward, "r");
		ans.rewardInfo = ans.rewardCheck ? offer.reward : null;
		ans.rewardCheckByInstall = offer(req.memberNo, offer.installReward, "i");
		ans.rewardInfoByInstall = ans.rewardCheckByInstall ? offer.installReward : null;
		return ans;
	}

	private boolean offer(long memberNo, Promotion reward, String kind) {
		if (reward == null || of(completed, memberNo).contains(reward.promotionId + "/" + kind)) {
			return false;
		}
		of(pending, memberNo).add(reward.promotionId + "/" + kind);
		return true;
	}

	private int complete(long memberNo, int promotionId, String kind) {
		if (!of(pending, memberNo).remove(promotionId + "/" + kind)) {
			return NOTHING_TO_DO;
		}
		of(completed, memberNo).add(promotionId + "/" + kind);
		return 0;
	}

	/** Forgets the member's rewards of the promotion, so they are offered again. */
	private AnsDeletePromotionRecord deleteRecord(ReqDeletePromotionRecord req) {
		AnsDeletePromotionRecord ans = new AnsDeletePromotionRecord();
		boolean had = false;
		for (String kind : new String[] { "/r", "/i" }) {
			had |= of(pending, req.memberNo).remove(req.promotionId + kind);
			had |= of(completed, req.memberNo).remove(req.promotionId + kind);
		}
		ans.result = had ? 0 : NOTHING_TO_DO;
		return ans;
	}

	/** A small image in the format of the name's extension, its colour from the name. */
	private void serveImage(HttpExchange exchange) throws IOException {
		try {
			String name = exchange.getRequestURI().getPath().substring("/img/".length());
			String format = name.endsWith(".png") ? "png" : name.endsWith(".jpg") ? "jpg" : null;
			if (format == null || !"GET".equals(exchange.getRequestMethod())) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			BufferedImage image = new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 8; x++) {
				for (int y = 0; y < 4; y++) {
					image.setRGB(x, y, new Color(name.hashCode() | 0x404040).getRGB());
				}
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ImageIO.write(image, format, bytes);
			exchange.sendResponseHeaders(200, bytes.size());
			try (OutputStream out = exchange.getResponseBody()) {
				bytes.writeTo(out);
			}
		} finally {
			exchange.close();
		}
	}
}
