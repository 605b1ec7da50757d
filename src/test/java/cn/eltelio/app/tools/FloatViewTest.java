package cn.eltelio.app.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import backend.ApiError;
import cn.eltelio.zqb.ProcessService;
import testsupport.Await;
import testsupport.LocalBackend;
import unnamed.ProductResult;
import unnamed.RewardTask;

/** J37's error path: the timer service's submission (FloatView → TaskCallback) when the server refuses it. */
@RunWith(RobolectricTestRunner.class)
public class FloatViewTest {
	private LocalBackend backend;
	private ServiceController<ProcessService> service;

	@Before
	public void start() {
		backend = LocalBackend.start();
	}

	@After
	public void stop() {
		service.destroy();
		DataPool.clearExperience(); // MainActivity would submit it on its next start
		backend.stop();
	}

	/** Three tries in all; then the saved experience counts as done, so MainActivity submits it again on return. */
	@Test
	public void aRefusedSubmissionIsTriedThreeTimesThenLeftToTheMainScreen() {
		AtomicInteger tries = new AtomicInteger();
		backend.server.api("TaskSyn", req -> {
			tries.incrementAndGet();
			throw new ApiError(-2, "网络繁忙");
		});
		RewardTask task = new RewardTask();
		task.taskId = 7;
		task.durationSeconds = 30;
		ProductResult started = new ProductResult();
		started.ticket = task;
		DataPool.saveExperience(started); // as MainActivity.launchApp does

		Intent timer = new Intent(RuntimeEnvironment.getApplication(), ProcessService.class).putExtra("TaskItem", task);
		service = Robolectric.buildService(ProcessService.class, timer).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		Await.until(() -> DataPool.loadExperience().success, "the last refusal");
		assertEquals(3, tries.get());
	}
}
