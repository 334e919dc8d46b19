/*
 * Tests MashupMessageUtil's request path and XdrCodec's byte layout. One test sends a guest login
 * to the stub GameServer with an HSPUiResHandler and checks the answer arrives later on the
 * calling thread. Another sends with no server running and a plain HSPResHandler, and checks the
 * failure comes on another thread with null bytes. The last encodes messages by hand and compares
 * bytes, then decodes with load, including from null. setUp gives ResourceUtil a Robolectric
 * activity, which supplies the context used for the device id.
 */
package com.ixrorio.hsp.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.stub.GameServer;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.DeviceInfoUtil;
import com.ixrorio.hsp.xdr.hsp13.request.ReqLogin;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSendCustomData;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetPromotionInfo;
import com.ixrorio.hsp.xdr.hsp13.response.AnsLogin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.BindException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MashupMessageUtilTest {

	@Before
	public void setUp() {
		ResourceUtil.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
	}

	@Test
	public void guestLoginRoundTripsThroughTheServerOnTheUiThread() throws Exception {
		GameServer server = new GameServer();
		for (int i = 0; ; i++) {
			try {
				server.start();
				break;
			} catch (BindException e) {
				if (i == 40) throw e; // the port is busy (another run): wait a little
				Thread.sleep(500);
			}
		}
		try {
			ReqLogin req = new ReqLogin();
			// makeHeader fills the request header before the guest login fields are set.
			MashupMessageUtil.makeHeader(req.header);
			req.idp = "guest";
			req.deviceId = DeviceInfoUtil.getEncryptMacAddress(ResourceUtil.getContext(), true);
			final AnsLogin ans = new AnsLogin();
			final HSPResult[] got = new HSPResult[1];
			final Thread test = Thread.currentThread();
			final boolean[] onUi = new boolean[1];
			// The HSPUiResHandler answer is expected on the test thread, which is the main
			// looper's thread here; onUi records that.
			MashupMessageUtil.request(req, new HSPUiResHandler() {
				@Override
				public void onReceive(Object context, HSPResult result, byte[] resData) {
					onUi[0] = Thread.currentThread() == test;
					MashupMessageUtil.load(ans, resData);
					got[0] = result;
				}
			});
			// Still null right after request, so the answer is never delivered synchronously.
			assertNull("answered on the calling thread", got[0]);
			// Polls up to 200 times, 25 ms apart (about 5 s), idling the main looper so the posted
			// answer runs.
			for (int i = 0; i < 200 && got[0] == null; i++) {
				Thread.sleep(25);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue(got[0].isSuccess());
			assertTrue(onUi[0]);
			// A result of 0 and a positive member number; the member id is the one the server
			// holds for that number.
			assertEquals(0, ans.result);
			assertTrue(ans.memberNo > 0);
			assertEquals(server.getMemberId(ans.memberNo), ans.memberId);
		} finally {
			server.stop();
		}
	}

	@Test
	public void serverDownGivesFailedResultAndNullBytesOffTheCallingThread() throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		final Object[] got = new Object[3];
		final AnsLogin ans = new AnsLogin();
		ans.memberId = "before";
		// No server is started here, so the request fails; a plain HSPResHandler is called on
		// another thread, hence the latch and its 10 s wait.
		MashupMessageUtil.request(new ReqLogin(), new HSPResHandler() {
			@Override
			public void onReceive(Object context, HSPResult result, byte[] resData) {
				got[0] = result;
				got[1] = resData;
				got[2] = Thread.currentThread();
				MashupMessageUtil.load(ans, resData);
				done.countDown();
			}
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertFalse(((HSPResult) got[0]).isSuccess());
		// The failure hands null bytes, and load with null leaves the answer as it was: "before"
		// and 0.
		assertNull(got[1]);
		assertNotSame(Thread.currentThread(), got[2]);
		assertEquals("before", ans.memberId);
		assertEquals(0, ans.memberNo);
	}

	@Test
	public void xdrWritesFieldsInNameOrderWithPaddedStringsAndInlineDefaults() throws Exception {
		// Expected layout: fields in name order, gameNo, then header.gameNo, memberNo, txNo, then
		// key, memberNo, value. Ints take 4 big-endian bytes, longs 8, and "abcde" is length 5
		// plus 5 bytes padded to 8, so 52 bytes in all.
		ReqSendCustomData req = new ReqSendCustomData();
		req.header.gameNo = 7;
		req.header.memberNo = 1L << 40;
		req.header.txNo = 3;
		req.key = "abcde";
		req.memberNo = -2;
		req.gameNo = 9;
		req.value = Long.MAX_VALUE;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(9); // gameNo
		out.writeInt(7); // header.gameNo
		out.writeLong(1L << 40); // header.memberNo
		out.writeLong(3); // header.txNo
		out.writeInt(5); // key: length, bytes, padding to 4
		out.write(new byte[] { 'a', 'b', 'c', 'd', 'e', 0, 0, 0 });
		out.writeLong(-2); // memberNo
		out.writeLong(Long.MAX_VALUE); // value
		assertArrayEquals(bytes.toByteArray(), XdrCodec.encode(req));

		// bool as 0/1; null nested message and null strings travel as defaults
		AnsGetPromotionInfo ans = new AnsGetPromotionInfo();
		// Only rewardCheck and eventType are set; nulls become defaults, so the length is six
		// 4-byte fields plus three 64-byte ones, 24 + 192 = 216.
		ans.rewardCheck = true;
		ans.eventType = 4;
		byte[] data = XdrCodec.encode(ans);
		assertEquals(6 * 4 + 3 * 64, data.length);
		// Four 4-byte fields and the 64-byte promoInfo come first, so rewardCheck starts at 80 and
		// its big-endian low byte, 1 for true, is at 83.
		assertEquals(1, data[4 * 4 + 64 + 3]); // rewardCheck after eventType, promoCheck, promoInfo, promotionType, result
		AnsGetPromotionInfo back = new AnsGetPromotionInfo();
		// Decoding gives back the two set values, and the null promoInfo comes back as a message
		// with an empty name.
		MashupMessageUtil.load(back, data);
		assertTrue(back.rewardCheck);
		assertFalse(back.promoCheck);
		assertEquals(4, back.eventType);
		assertEquals("", back.promoInfo.name);

		// null bytes leave the defaults
		AnsGetPromotionInfo none = new AnsGetPromotionInfo();
		MashupMessageUtil.load(none, null);
		assertNull(none.promoInfo);
		assertEquals(0, none.result);
	}
}
