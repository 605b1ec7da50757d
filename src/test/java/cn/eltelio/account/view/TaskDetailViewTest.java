package cn.eltelio.account.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.xd.sdk.download.AppDownloadManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Semaphore;

import cn.eltelio.fx.R;
import cn.eltelio.zqb.LauncherStart;
import cn.eltelio.zqb.MutiUploadActivity;
import testsupport.Await;
import testsupport.LocalBackend;
import unnamed.RewardTask;

public class TaskDetailViewTest extends OnMainScreen {

	TaskDetailView openTask(long id) {
		tapUserTask(main, id);
		TaskDetailView detail = top(TaskDetailView.class);
		Await.until(() -> detail.findViewById(R.id.name) != null, "the app detail");
		return detail;
	}

	/** An app task opens its detail from the server; the download button queues the app's download. */
	@Test
	public void appTaskShowsItsDetailAndDownloads() {
		TaskDetailView detail = openTask(101);
		assertEquals("阅读器", text(detail, R.id.name));
		detail.findViewById(R.id.bottomButton).performClick();
		assertNotNull(AppDownloadManager.getTask(101));
	}

	/** An app installed while the detail is still loading leaves the detail to load and show. */
	@Test
	public void anInstallWhileTheDetailLoadsLeavesItToShow() {
		tapUserTask(main, 101);
		install("com.example.other");
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other"));
		// delivered at once, before the main looper can take the detail's reply
		shadowOf(main.getApplication()).getReceiversForIntent(added).forEach(r -> r.onReceive(main, added));
		TaskDetailView detail = top(TaskDetailView.class);
		Await.until(() -> detail.findViewById(R.id.name) != null, "the app detail");
		assertEquals("阅读器", text(detail, R.id.name));
	}

	/** A download event that reaches an app-list task (action 6) before its list has come leaves the list to show. */
	@Test
	public void aDownloadWhileAnAppListLoadsLeavesTheListToShow() throws Exception {
		backend.stop();
		backend = LocalBackend.startWithSeed("\"at\": 0, \"pn\": [\"com.example.ledger\"], \"ap\": \"记账本\"",
				"\"at\": 6, \"pn\": [\"com.example.ledger\"], \"ap\": \"\"");
		backend.register(USER, PASSWORD);
		LauncherStart.newProcess(backend);
		main = LauncherStart.followToMain(LauncherStart.launch());
		HomePageView home = homeList(main);
		Semaphore listSent = new Semaphore(0);
		backend.server.api("UserTask", req -> {
			listSent.acquireUninterruptibly();
			return backend.server.seedArray("tasks");
		});
		tapTask(home.listView, 102);
		TaskDetailView list = top(TaskDetailView.class);
		AppDownloadManager.addTask((RewardTask) home.listView.getAdapter().getItem(row(home.listView, 104)));
		shadowOf(Looper.getMainLooper()).idle(); // the download's first event reaches the page
		listSent.release();
		ListView appList = list.findViewById(R.id.appList);
		Await.until(() -> appList.getAdapter() != null, "the app list");
	}

	/** An install from outside keeps the open detail, which shows 打开; a removal closes it. */
	@Test
	public void installKeepsTheDetailOpenAndRemovalClosesIt() {
		TaskDetailView detail = openTask(101);
		install("com.example.reader");
		main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.reader")));
		Await.until(() -> "打开".equals(text(detail, R.id.bottomButton)), "the installed state");
		assertSame(detail, top(TaskDetailView.class));

		main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.reader")));
		Await.until(() -> detail.getParent() == null, "the detail closed");
	}

	/**
	 * Once the trial is paid, the installed app's upload rule offers the screenshot upload; the picked image reaches
	 * the server, and the detail, reloaded, shows one set of preview images.
	 */
	@Test
	public void uploadTaskSendsThePickedScreenshot() throws Exception {
		account().done.add("task:101");
		install("com.example.reader");
		TaskDetailView detail = openTask(101);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.uploadBtn).getVisibility());
		detail.findViewById(R.id.uploadBtn).performClick();
		Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
		Activity upload = Robolectric.buildActivity(MutiUploadActivity.class, open).setup().get();
		GridView grid = upload.findViewById(R.id.imgGrid);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.add).performClick();
		Intent pick = shadowOf(upload).getNextStartedActivityForResult().intent;
		shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(screenshot()));
		upload.findViewById(R.id.upload).performClick();
		Await.until(upload::isFinishing, "the upload");
		assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
		assertTrue(account().done.stream().anyMatch(d -> d.startsWith("upload:")));

		ViewGroup preview = detail.findViewById(R.id.preview);
		shadowOf(main).receiveResult(open, Activity.RESULT_OK, null);
		Await.until(() -> detail.findViewById(R.id.preview) != preview || preview.getChildCount() > 1, "the reloaded detail");
		assertEquals(1, ((ViewGroup) detail.findViewById(R.id.preview)).getChildCount());
	}
}
