package com.dalrozo.vj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.dalrozo.vj.VjTestBase;

import org.junit.Test;

import testsupport.Await;

/**
 * An app (CPA) task from the wall's list — its steps and reward, the download its button starts once the server
 * approves, the install, the open and the trial — is paid once, on the checks the screen sends.
 */
public class CpaTaskInfoActivityTest extends VjTestBase {

	/**
	 * The shortened trial ends within the test's wait, so the final Await can see the task screen
	 * finish.
	 */
	@Override
	protected boolean shortTrial() {
		return true;
	}

	@Test
	public void appTaskIsDownloadedInstalledOpenedTriedAndPaidOnce() throws Exception {
		QdiActivity wall = openVjWall();
		// Row 1 is the first app task, because row 0 of the wall's list is the pull header.
		CpaTaskInfoActivity task = tap(wall, 1, CpaTaskInfoActivity.class);
		assertEquals("记账本", text(task, "tv_title"));
		assertEquals("1.00", text(task, "reward"));
		assertEquals(2, ((LinearLayout) view(task, "taskflow")).getChildCount()); // download and install, open and try
		assertEquals(View.VISIBLE, view(task, "taskbtn").getVisibility());
		assertEquals("立即下载", text(task, "downloadstate"));

		view(task, "downloadstate").performClick(); // checked: the server approves
		// Started services are only captured here; the download happens when the test passes the
		// intent to run().
		Intent download = startedService();
		assertEquals(backend.url() + "vj/apk/21", download.getStringExtra("url"));
		run(download);
		Await.until(() -> "下载完成".equals(text(task, "downloadstate")), "the download");
		install("com.example.ledger"); // the installer's result: the app is opened and its trial starts
		assertTrue(startedService().getBooleanExtra("countDown", false));
		view(task, "downloadstate").performClick(); // opened again to go on trying: checked again
		Intent trial = startedService();
		run(trial);
		Await.until(task::isFinishing, "the end of the trial");
		// Both checks have passed, yet the income shows 1.00 and not twice that: the task pays
		// once.
		assertEquals("1.00", text(openIncome(wall), "total_normal_rev"));
	}
}
