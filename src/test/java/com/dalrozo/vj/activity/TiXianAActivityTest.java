package com.dalrozo.vj.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.GridView;

import com.dalrozo.vj.VjTestBase;
import com.dalrozo.vj.net.ApiClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import testsupport.Await;

/** Withdraw to Alipay — an amount the server offers, within the balance; the server records it. */
public class TiXianAActivityTest extends VjTestBase {

	@Test
	public void withdrawsAnOfferedAmountWithinTheBalanceToAlipay() {
		QdiActivity wall = openVjWall();
		earnAYuan(wall);
		// 1.00 has been earned and nothing withdrawn yet.
		WithDrawalActivity withdrawal = openWithdrawal(wall, "1.00");
		view(withdrawal, "r_alipay").performClick();
		TiXianAActivity alipay = follow(withdrawal, TiXianAActivity.class);
		GridView amounts = view(alipay, "recyclerview");
		Await.until(() -> amounts.getAdapter() != null, "the amounts on offer");
		assertEquals(2, amounts.getAdapter().getCount());
		((EditText) view(alipay, "username")).setText("张三");
		((EditText) view(alipay, "account")).setText("zhang@example.com");
		amounts.performItemClick(null, 1, 1); // 10元
		view(alipay, "submit").performClick();
		// 10元 exceeds the 1.00 balance, so the withdrawal is refused and the screen stays open.
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
		amounts.performItemClick(null, 0, 0); // 0.5元
		view(alipay, "submit").performClick();
		Await.until(alipay::isFinishing, "the withdrawal");
		// Robolectric does not pass the result back on its own, so the withdrawal screen is handed
		// the 3000 result in the next step.
		assertEquals(3000, shadowOf(alipay).getResultCode());
		shadowOf(withdrawal).receiveResult(alipay.getIntent(), 3000, null);
		// 1.00 − 0.50 = 0.50 left.
		Await.until(() -> text(withdrawal, "curcash").equals("0.50"), "the balance after it");
		// The server's record holds the account and the amount that were entered.
		JSONObject record = vj(cb -> new ApiClient().getWithdrawRecords(wall, "1", cb)).optJSONArray("data").optJSONObject(0);
		assertEquals("zhang@example.com", record.optString("account"));
		assertEquals("0.50", record.optString("wit_money"));
	}
}
