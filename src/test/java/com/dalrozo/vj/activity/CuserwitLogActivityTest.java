package com.dalrozo.vj.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrozo.vj.VjTestBase;
import com.dalrozo.vj.net.ApiClient;
import com.dalrozo.vj.utils.ResUtils;

import org.junit.Test;

import testsupport.Await;

/** The withdraw records list the user's withdrawals from the server. */
public class CuserwitLogActivityTest extends VjTestBase {

	@Test
	public void listsTheUsersWithdrawals() {
		QdiActivity wall = openVjWall();
		earnAYuan(wall);
		// Type "2" comes back as 支付宝 and "50" as 0.50, so the balance left for the screen is 1.00
		// − 0.50 = 0.50.
		vj(cb -> new ApiClient().recharge(wall, "2", "50", "", "", "zhang@example.com", "张三", cb));
		WithDrawalActivity withdrawal = openWithdrawal(wall, "0.50");
		view(withdrawal, "rawalrecord").performClick();
		CuserwitLogActivity log = follow(withdrawal, CuserwitLogActivity.class);
		ListView list = view(log, "listview");
		Await.until(() -> list.getAdapter().getCount() == 1 + 1 + 1, "the record"); // header, record, footer
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("支付宝", ((TextView) row.findViewById(ResUtils.getId(log, "wit_type"))).getText());
		assertEquals("0.50", ((TextView) row.findViewById(ResUtils.getId(log, "wit_money"))).getText());
		// A fresh withdrawal is listed as 进行中 until the server changes it.
		assertEquals("进行中", ((TextView) row.findViewById(ResUtils.getId(log, "status"))).getText());
	}
}
