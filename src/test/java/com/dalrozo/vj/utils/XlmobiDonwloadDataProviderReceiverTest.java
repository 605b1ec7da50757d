package com.dalrozo.vj.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.dalrozo.vj.VjTestBase;
import com.dalrozo.vj.activity.CpaTaskInfoActivity;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import testsupport.Await;

/**
 * The CPA screen hears the service's broadcasts — a download refused (404) or failed in its blocks, each
 * leaving the service free for the next, and the end of the trial, which closes it with result 1000.
 */
public class XlmobiDonwloadDataProviderReceiverTest extends VjTestBase {

	@Override
	protected boolean shortTrial() {
		return true;
	}

	@Test
	public void theTaskScreenHearsFailedDownloadsAndTheEndOfTheTrial() throws Exception {
		AtomicInteger gets = new AtomicInteger();
		AtomicBoolean broken = new AtomicBoolean(true);
		// While broken, the counter goes up only on refused and failed requests. The first request
		// gets 404, the second gets the apk as the size probe, and every later one gets 500. Once
		// broken is false, the counter is skipped and every request gets the apk.
		backend.server.plain("vj/apk/21", req -> !broken.get() || gets.incrementAndGet() == 2 ? Backend.Reply.apk("21") // the size probe
				: gets.get() == 1 ? Backend.Reply.status(404, "no apk") // refused
				: Backend.Reply.status(500, "broken")); // the blocks fail
		CpaTaskInfoActivity task = downloadAppTask();
		Await.until(() -> "当前下载的任务失败了".equals(ShadowToast.getTextOfLatestToast()), "the refusal on the screen");
		assertEquals("立即下载", text(task, "downloadstate"));
		// Without the reset, the first failure toast would still be the latest one and satisfy the
		// next wait at once.
		ShadowToast.reset();
		view(task, "downloadstate").performClick(); // again
		run(startedService());
		Await.until(() -> "当前下载的任务失败了".equals(ShadowToast.getTextOfLatestToast()), "the failure on the screen");
		assertEquals("立即下载", text(task, "downloadstate"));

		// From here every request, probe and blocks alike, is served the apk.
		broken.set(false);
		view(task, "downloadstate").performClick(); // again
		run(startedService());
		Await.until(() -> "下载完成".equals(text(task, "downloadstate")), "the download");
		install("com.example.ledger");
		run(startedService());
		Await.until(task::isFinishing, "the end of the trial");
		// 1000 is the result that ends the trial.
		assertEquals(1000, shadowOf(task).getResultCode());
	}
}
