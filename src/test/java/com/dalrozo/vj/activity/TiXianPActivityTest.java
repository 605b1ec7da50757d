package com.dalrozo.vj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.GridView;

import com.dalrozo.vj.VjTestBase;
import com.dalrozo.vj.net.ApiClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import testsupport.Await;

/** Phone credit — the server's amounts; a number is needed and the amount must be within the balance. */
public class TiXianPActivityTest extends VjTestBase {

	@Test
	public void offersTheServersPhoneCreditAndRefusesItWithoutANumberOrAboveTheBalance() {
		QdiActivity wall = openVjWall();
		earnAYuan(wall);
		WithDrawalActivity withdrawal = openWithdrawal(wall, "1.00");
		view(withdrawal, "r_phone").performClick();
		TiXianPActivity phone = follow(withdrawal, TiXianPActivity.class);
		GridView amounts = view(phone, "recyclerview");
		Await.until(() -> amounts.getAdapter() != null, "the amounts on offer");
		assertEquals(1, amounts.getAdapter().getCount()); // 10元话费
		// The number is checked before the amount, so with no number the balance toast never
		// shows.
		view(phone, "submit").performClick();
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) view(phone, "phonenum")).setText("13800000000");
		view(phone, "submit").performClick();
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
		// A refused request keeps the screen open and leaves no record on the server.
		assertFalse(phone.isFinishing());
		assertEquals(0, vj(cb -> new ApiClient().getWithdrawRecords(wall, "1", cb)).optJSONArray("data").length());
	}
}
