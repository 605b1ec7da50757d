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

/** The task list (QdiActivity) — the server's app tasks first, then its share tasks, paged; a tap opens the task. */
public class QdiActivityTest extends VjTestBase {

	@Test
	public void taskListShowsTheServersAppTasksThenShareTasksPagedAndOpensThem() {
		QdiActivity wall = openVjWall();
		ListView list = view(wall, "listview");
		ListAdapter rows = list.getAdapter(); // row 0 is the pull header, the last the footer
		assertEquals("免费获取收益", text(wall, "title"));
		// 2 + 2 + 3 rows: the header and the footer, two app tasks, and three share tasks on page
		// 1.
		assertEquals(2 + 2 + 3, rows.getCount());
		assertEquals("记账本", ((AdTask) rows.getItem(1)).getTitle());
		assertEquals("天气通", ((AdTask) rows.getItem(2)).getTitle());
		assertEquals("春季旅行攻略", ((ListTask) rows.getItem(3)).getTitle());

		((View) view(wall, "tv_foot_title").getParent()).performClick(); // load more: page 2 of the share tasks
		Await.until(() -> list.getAdapter().getCount() == 2 + 2 + 4, "page 2");
		// Indexes are 0 for the header, 1–2 for the app tasks and 3–5 for page 1's share tasks, so
		// 6 is page 2's first share task.
		assertEquals("健康早餐", ((ListTask) list.getAdapter().getItem(6)).getTitle());

		view(wall, "close").performClick(); // the first-visit overlay
		// Position 3 is the first share task, task 11, which opens its share page.
		list.performItemClick(null, 3, 3);
		Intent share = shadowOf(wall).getNextStartedActivityForResult().intent;
		assertEquals(TaskCenterPageActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("11", ((ListTask) share.getSerializableExtra("qdidata")).getAd());
		list.performItemClick(null, 1, 1);
		Intent app = shadowOf(wall).getNextStartedActivityForResult().intent;
		assertEquals(CpaTaskInfoActivity.class.getName(), app.getComponent().getClassName());
		assertEquals("21", ((AdTask) app.getSerializableExtra("qdiAliad")).getAd());
		// Share and app tasks are opened with the same rid extra.
		assertEquals(share.getStringExtra("rid"), app.getStringExtra("rid"));
	}
}
