package cn.eltelio.account.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.xd.sdk.download.AppDownloadManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.eltelio.fx.R;
import cn.eltelio.zqb.MutiUploadActivity;
import testsupport.Await;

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
