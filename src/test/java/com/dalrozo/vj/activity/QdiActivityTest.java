package com.dalrozo.vj.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalrozo.vj.VjTestBase;
import com.dalrozo.vj.model.AdTask;
import com.dalrozo.vj.model.ListTask;

import org.junit.Test;

import testsupport.Await;
import testsupport.LocalBackend;

/** The task list (QdiActivity) — the server's app tasks first, then its share tasks, paged; a tap opens the task. */
public class QdiActivityTest extends VjTestBase {

	@Test
	public void taskListShowsTheServersAppTasksThenShareTasksPagedAndOpensThem() {
		QdiActivity wall = openVjWall();
		ListView list = view(wall, "listview");
		ListAdapter rows = list.getAdapter(); // row 0 is the pull header, the last the footer
		assertEquals("免费获取收益", text(wall, "title"));
		assertEquals(2 + 2 + 3, rows.getCount());
		assertEquals("记账本", ((AdTask) rows.getItem(1)).getTitle());
		assertEquals("天气通", ((AdTask) rows.getItem(2)).getTitle());
		assertEquals("春季旅行攻略", ((ListTask) rows.getItem(3)).getTitle());

		((View) view(wall, "tv_foot_title").getParent()).performClick(); // load more: page 2 of the share tasks
		Await.until(() -> list.getAdapter().getCount() == 2 + 2 + 4, "page 2");
		assertEquals("健康早餐", ((ListTask) list.getAdapter().getItem(6)).getTitle());

		view(wall, "close").performClick(); // the first-visit overlay
		list.performItemClick(null, 3, 3);
		Intent share = shadowOf(wall).getNextStartedActivityForResult().intent;
		assertEquals(TaskCenterPageActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("11", ((ListTask) share.getSerializableExtra("qdidata")).getAd());
		list.performItemClick(null, 1, 1);
		Intent app = shadowOf(wall).getNextStartedActivityForResult().intent;
		assertEquals(CpaTaskInfoActivity.class.getName(), app.getComponent().getClassName());
		assertEquals("21", ((AdTask) app.getSerializableExtra("qdiAliad")).getAd());
		assertEquals(share.getStringExtra("rid"), app.getStringExtra("rid"));
	}

	/** With three app tasks the list shows two of them; a tap on the row below those two opens that row's task. */
	@Test
	public void aTapBelowTheTwoShownAppTasksOpensThatRowsTask() {
		String weather = "\"imapurl\": \"{host}img/vj-a22.png\"}";
		stopBackend();
		backend = LocalBackend.startWithSeed(weather, weather + ", {\"ad\": \"23\", \"title\": \"指南针\", \"icon\": \"{host}img/vj-a22.png\", "
				+ "\"reward\": \"0.30\", \"schemaURL\": \"com.example.compass\", \"apptargeturl\": \"{host}vj/apk/23\", \"taskrewardlevelinfo\": [\"0.30\"], "
				+ "\"adtype\": \"2\", \"opertype\": 2, \"taskflag\": \"1\", \"callbacktype\": \"0\", \"countdowntime\": \"0\", \"curtasklevel\": \"0\"}");
		userId = backend.register("wall" + System.nanoTime() + "@example.com", "secret1").userId;
		QdiActivity wall = openVjWall();
		view(wall, "close").performClick(); // the first-visit overlay
		ListView list = view(wall, "listview");
		assertEquals("春季旅行攻略", ((ListTask) list.getAdapter().getItem(3)).getTitle());
		list.performItemClick(null, 3, 3);
		Intent opened = shadowOf(wall).getNextStartedActivityForResult().intent;
		assertEquals(TaskCenterPageActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("11", ((ListTask) opened.getSerializableExtra("qdidata")).getAd());
	}
}
