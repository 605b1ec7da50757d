package cn.eltelio.dbm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.eltelio.fx.R;
import cn.eltelio.network.ServerApi;
import kf156.application.MyApplication;
import testsupport.Capture;
import testsupport.LocalBackend;
import unnamed.ApiResponse;
import unnamed.PayType;
import unnamed.RechargeRecord;

public class DepositActivityTest extends DbmTestBase {

	@Test
	public void rechargeGoesThroughThePayStandInAndEndsUnpaid() {
		me().dbb = 3;
		DepositActivity a = open(DepositActivity.class);
		await(() -> a.payTypeView.getCheckedRadioButtonId() != -1, "the pay types");
		long now = SystemClock.uptimeMillis();
		a.findViewById(R.id.m2).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		a.findViewById(R.id.depositBtn).performClick();
		assertEquals("支付未完成，订单未付款", dialogMessage());
		assertEquals(3f, me().dbb, 0f);
		assertEquals(3f, MyApplication.appHelper.dbBalance, 0f);
	}

	@Test
	public void rechargeRecordsListThePaidRecharges() {
		Capture<ApiResponse> order = new Capture<ApiResponse>(ApiResponse.class);
		ServerApi.fetchDbmRecharge(20, 0, order);
		Capture.Shop paid = new Capture.Shop(); // the client's report of a paid order (the pay stand-ins never pay)
		ServerApi.fetchDbmByClient(true, "resultStatus={9000}", order.get().orderNo, paid);
		paid.get();
		RechargeListActivity a = open(RechargeListActivity.class);
		await(() -> a.adapter.getCount() == 1, "the recharge records");
		assertEquals("充值20夺宝币", ((RechargeRecord) a.adapter.getItem(0)).description);
		assertEquals("20个", text(a, R.id.moneny));
	}

	/** A pay screen closed with no answer (the system's null result) ends the recharge unpaid. */
	@Test
	public void aPayScreenClosedWithNoAnswerEndsUnpaid() {
		me().dbb = 3;
		DepositActivity a = open(DepositActivity.class);
		await(() -> a.payTypeView.getCheckedRadioButtonId() != -1, "the pay types");
		a.payTypeView.check(PayType.offsetCode(1)); // XzWxPay, paid through the ipaynow plugin
		long now = SystemClock.uptimeMillis();
		a.findViewById(R.id.m2).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		a.findViewById(R.id.depositBtn).performClick();
		await(() -> shadowOf(a).peekNextStartedActivityForResult() != null, "the pay screen");
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals("支付未完成，订单未付款", dialogMessage());
		assertEquals(3f, me().dbb, 0f);
	}

	/** With no pay type checked (none is the server's default), a recharge is refused and nothing is ordered. */
	@Test
	public void aRechargeWithNoPayTypeCheckedIsRefused() {
		backend.stop();
		backend = LocalBackend.startWithSeed("\"def\": true", "\"def\": false");
		backend.register(ACCOUNT, "secret1");
		DepositActivity a = open(DepositActivity.class);
		await(() -> a.payTypeView.getChildCount() > 0, "the pay types");
		a.findViewById(R.id.depositBtn).performClick();
		run(0); // the toast is posted to the main looper
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivityForResult());
	}
}
