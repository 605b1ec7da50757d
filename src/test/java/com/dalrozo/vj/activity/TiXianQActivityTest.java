package com.dalrozo.vj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.GridView;

import com.dalrozo.vj.VjTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import testsupport.Await;

/** QQ coins — the server's amounts; a QQ number is needed and the amount must be within the balance. */
public class TiXianQActivityTest extends VjTestBase {

	@Test
	public void offersTheServersQqCoinsAndRefusesThemWithoutANumberOrAboveTheBalance() {
		// No task has been earned, so the balance is 0.00 and every amount on offer exceeds it.
		WithDrawalActivity withdrawal = openWithdrawal(openVjWall(), "0.00");
		view(withdrawal, "r_q").performClick();
		TiXianQActivity qq = follow(withdrawal, TiXianQActivity.class);
		// The balance reaches this screen as the curcash extra.
		assertEquals("0.00", qq.getIntent().getStringExtra("curcash"));
		GridView amounts = view(qq, "recyclerview");
		Await.until(() -> amounts.getAdapter() != null, "the amounts on offer");
		assertEquals(1, amounts.getAdapter().getCount()); // 10Q币
		assertEquals("需消费：10.0元", text(qq, "display")); // price 1000 fen
		view(qq, "submit").performClick();
		assertEquals("QQ号不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) view(qq, "qq")).setText("10001");
		view(qq, "submit").performClick();
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
		assertFalse(qq.isFinishing());
	}
}
