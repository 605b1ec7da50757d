package cn.eltelio.zqb.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ApiResponse;
import unnamed.JsonParser;
import unnamed.PayInfo;
import unnamed.PayManager;
import unnamed.PayType;

/** The WeChat Pay callback, opened by WeChat after a WeChat payment the app started (PayManager, WxPay). */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

	private static String payAndAnswer(Activity shop) {
		ApiResponse order = new JsonParser().fromJson("{\"code\":1,\"m\":10,\"oid\":\"O9\",\"tn\":\"appId=wx1&prepayId=p9\"}",
				ApiResponse.class);
		// The listener ignores the outcome; the test reads it from the callback's result intent
		// instead.
		PayManager.create((type, paid, result, info) -> { }).pay(PayType.WxPay, shop, new PayInfo(order));
		// Robolectric only records the start of the callback; it is built by hand below.
		Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // WeChat opens the callback
		assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
		WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
		// The callback finishes at once with RESULT_OK whether paid or not; only respCode tells
		// the outcome.
		assertTrue(entry.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
		return shadowOf(entry).getResultIntent().getStringExtra("respCode");
	}

	/** WeChat's answer comes back as respCode: cancelled "02" (the stand-in's unpaid answer), paid "00". */
	@Test
	public void weChatPayAnswerIsReturnedAsRespCode() {
		Activity shop = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals("02", payAndAnswer(shop));
		// A static switch; reset in finally so later tests get the unpaid answer again.
		WXAPIFactory.setPaidForTests(true);
		try {
			assertEquals("00", payAndAnswer(shop));
		} finally {
			WXAPIFactory.setPaidForTests(false);
		}
	}
}
