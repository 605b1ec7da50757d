package cn.eltelio.zqb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import backend.ApiError;
import cn.eltelio.app.tools.DataPool;
import cn.eltelio.network.ServerApi;
import testsupport.Await;
import testsupport.Capture;
import unnamed.RewardTask;

/** The experience-timer service with its floating countdown, started by MainActivity.launchApp ("TaskItem"). */
public class ProcessServiceTest extends SignedIn {

	private static RewardTask readerTask() {
		Capture<RewardTask[]> tasks = new Capture<>(RewardTask[].class);
		ServerApi.fetchUserTasks(tasks);
		return tasks.get()[0];
	}

	/** The app the system reports in front (ForegroundMonitor polls it once a second). */
	private static void inFront(String pkg) {
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(pkg, 1, new String[] { pkg });
		p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
		run(2);
	}

	private static void run(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** The system-alert windows on screen (the float is one; the main screen's dialogs come and go as they please). */
	private static int floats() {
		return (int) ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE))).getViews().stream()
				.filter(v -> ((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT).count();
	}

	/** The float shows for 20 s; another app in front stops the clock; back in the task app, a full new period pays the task. */
	@Test
	public void timerPausesWhileAnotherAppIsInFrontAndPaysAfterAFullPeriodInTheTaskApp() throws Exception {
		MainActivity main = startMain();
		RewardTask reader = readerTask();
		float before = account().coins;
		int windows = floats();
		ServiceController<ProcessService> timer = Robolectric.buildService(ProcessService.class,
				new Intent(main, ProcessService.class).putExtra("TaskItem", reader)).create().startCommand(0, 1);
		try {
			assertEquals(windows + 1, floats());
			run(20);
			assertEquals(windows, floats());

			inFront("com.example.other");
			run(reader.durationSeconds);
			Capture.Message later = new Capture.Message(); // a request after the time is up, to pass any earlier submission
			ServerApi.fetchUserCredit(later);
			later.get();
			assertEquals(before, account().coins, 0); // paused

			inFront(reader.packageNames[0]);
			run(reader.durationSeconds);
			Await.until(() -> account().coins == before + reader.coins, "the reward");
			NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
			Await.until(() -> shadowOf(nm).getNotification(0x45678) != null, "the reward notification");
			assertEquals("完成任务，获得500金币", shadowOf(nm).getNotification(0x45678).tickerText.toString());
		} finally {
			timer.destroy(); // as Main's stopService on return
		}
	}

	/** A refused submission is tried three times in all; then the saved trial is marked done, for Main to submit on return. */
	@Test
	public void refusedSubmissionIsTriedThreeTimesThenTheTrialIsLeftForMain() throws Exception {
		MainActivity main = startMain();
		RewardTask reader = readerTask();
		install(reader.packageNames[0]);
		AtomicInteger tries = new AtomicInteger();
		backend.server.api("TaskSyn", req -> { // the server refuses it
			tries.incrementAndGet();
			throw new ApiError(-2, "网络繁忙");
		});
		main.launchApp(reader);
		ServiceController<ProcessService> timer = Robolectric.buildService(ProcessService.class,
				startedService(ProcessService.class)).create().startCommand(0, 1);
		try {
			run(reader.durationSeconds);
			Await.until(() -> DataPool.loadExperience().success, "the trial marked done");
		} finally {
			timer.destroy();
		}
		assertNotNull(DataPool.loadExperience().ticket);
		assertEquals(3, tries.get());
	}
}
