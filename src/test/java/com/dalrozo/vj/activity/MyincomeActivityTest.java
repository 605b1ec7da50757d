package com.dalrozo.vj.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrozo.vj.VjTestBase;
import com.dalrozo.vj.net.ApiClient;

import org.junit.Test;

/** "my income" — the server's figures for the user, the records by tab, the ways to withdraw and to the levels. */
public class MyincomeActivityTest extends VjTestBase {

	@Test
	public void showsTheServersFiguresAndRecordsForTheUser() {
		QdiActivity wall = openVjWall();
		// Task 11's short link; a friend opening it is what pays the share and the 20 exp.
		String link = vj(cb -> new ApiClient().getShareUrl(wall, "11", cb)).optJSONObject("data").optString("shortUrl");
		page(link); // a friend opens the share: 0.30 and 20 exp
		earnAYuan(wall); // an app task: 1.00
		MyincomeActivity income = openIncome(wall);
		assertEquals("用户ID：" + userId, text(income, "userid"));
		// 1.30 = 0.30 for the shared page's visit + 1.00 for the app task.
		assertEquals("1.30", text(income, "total_normal_rev")); // withdrawable
		assertEquals("1.30", text(income, "total_rev"));
		assertEquals("Lv1", text(income, "lv"));
		assertEquals("20", text(income, "exp"));
		// 20 exp is held and the next level needs 40, so 40 − 20 = 20 more.
		assertEquals("再获得20经验可升级", text(income, "next_lv_exp"));
		ListView records = view(income, "listview");
		assertEquals(1, records.getAdapter().getCount()); // the share tab
		View row = records.getAdapter().getView(0, null, records);
		assertEquals("春季旅行攻略", ((TextView) row.findViewById(com.dalrozo.vj.utils.ResUtils.getId(income, "title"))).getText());
		assertEquals("+0.30", ((TextView) row.findViewById(com.dalrozo.vj.utils.ResUtils.getId(income, "money"))).getText());
		assertEquals(View.VISIBLE, view(income, "download").getVisibility());
		// This tab switches the records to app tasks, and its single row is the 1.00 task.
		view(income, "download").performClick();
		assertEquals(1, records.getAdapter().getCount()); // the app task

		view(income, "withdrawal").performClick();
		// getNextStartedActivity takes the intent off the queue, so the next check sees only the
		// levels screen.
		assertEquals(WithDrawalActivity.class.getName(), shadowOf(income).getNextStartedActivity().getComponent().getClassName());
		view(income, "level_explain").performClick();
		assertEquals(LevelExplainActivity.class.getName(), shadowOf(income).getNextStartedActivity().getComponent().getClassName());
	}
}
