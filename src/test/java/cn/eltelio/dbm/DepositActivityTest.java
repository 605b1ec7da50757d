package cn.eltelio.dbm;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;

import cn.eltelio.fx.R;
import cn.eltelio.network.ServerApi;
import kf156.application.MyApplication;
import testsupport.Capture;
import unnamed.ApiResponse;
import unnamed.RechargeRecord;

public class DepositActivityTest extends DbmTestBase {

	@Test
	public void rechargeGoesThroughThePayStandInAndEndsUnpaid() {
		me().dbb = 3;
		DepositActivity a = open(DepositActivity.class);
		// A pay type is checked only once the pay types have arrived from the server.
		await(() -> a.payTypeView.getCheckedRadioButtonId() != -1, "the pay types");
		long now = SystemClock.uptimeMillis();
		a.findViewById(R.id.m2).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		a.findViewById(R.id.depositBtn).performClick();
		assertEquals("支付未完成，订单未付款", dialogMessage());
		// Unpaid, so nothing is credited: both the server's balance and the app's copy stay at 3.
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
		// The one paid order of 20 is the only record.
		await(() -> a.adapter.getCount() == 1, "the recharge records");
		assertEquals("充值20夺宝币", ((RechargeRecord) a.adapter.getItem(0)).description);
		assertEquals("20个", text(a, R.id.moneny));
	}
}
