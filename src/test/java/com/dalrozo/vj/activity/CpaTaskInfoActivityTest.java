package com.dalrozo.vj.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrozo.vj.VjTestBase;
import com.dalrozo.vj.net.ApiClient;
import com.dalrozo.vj.utils.ResUtils;

import org.junit.Test;

/** V3: an app (CPA) task's page — its steps and rewards — and its download, which starts once the server approves the task. */
public class CpaTaskInfoActivityTest extends VjTestBase {

	@Test
	public void showsTheAppTaskAndQueuesItsDownloadOnceTheServerApproves() {
		QdiActivity wall = openVjWall();
		CpaTaskInfoActivity task = tap(wall, 1, CpaTaskInfoActivity.class);
		assertEquals("记账本", text(task, "tv_title"));
		assertEquals("8.2M", text(task, "tv_filesize"));
		assertEquals("1.00", text(task, "reward"));
		LinearLayout steps = view(task, "taskflow");
		assertEquals(2, steps.getChildCount()); // install, try for 3 minutes
		assertEquals("+0.50", ((TextView) steps.getChildAt(1).findViewById(ResUtils.getId(task, "info_right"))).getText());
		assertEquals("立即下载", text(task, "downloadstate"));

		view(task, "downloadstate").performClick();
		Intent download = startedService();
		assertEquals(backend.url() + "vj/apk/21", download.getStringExtra("url"));
		assertEquals("com.example.ledger.apk", download.getStringExtra("fileName"));
		assertEquals("180", download.getStringExtra("reportUrl")); // the trial, in seconds
		assertEquals("1", vj(cb -> new ApiClient().getTaskList(wall, "1", "", "", "3", "", cb))
				.optJSONArray("aliad").optJSONObject(0).optString("iscurdoingtask")); // the server started the task
	}
}
