package cn.eltelio.account.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.eltelio.fx.R;
import cn.eltelio.zqb.SearchActivity;
import testsupport.Await;

public class AppDetailViewTest extends OnMainScreen {

	/**
	 * Opens the first recharge app from user task 4021 and waits until its version "1.2" shows.
	 */
	AppDetailView openPayApp() {
		tapUserTask(main, 4021);
		GridView grid = top(RechargeView.class).findViewById(R.id.recharge_grid);
		// The grid fills from the server asynchronously; a click before the adapter exists would
		// hit nothing.
		Await.until(() -> grid.getAdapter() != null, "the recharge apps");
		grid.performItemClick(null, 0, 0);
		AppDetailView detail = top(AppDetailView.class);
		Await.until(() -> "1.2".equals(text(detail, R.id.version)), "the app detail");
		return detail;
	}

	/** For the installed app, the detail gets the task, the user picks the asked screenshot and uploads it as proof. */
	@Test
	public void appDetailUploadsTheScreenshotProof() throws IOException {
		// Installed before opening, since the detail offers the task for an installed package.
		install("com.example.pay");
		AppDetailView detail = openPayApp();
		detail.findViewById(R.id.bottomButton1).performClick(); // 获取体验资格
		Await.until(() -> detail.findViewById(R.id.uploadLayout).getVisibility() == View.VISIBLE, "the screenshot rows");
		((ViewGroup) detail.findViewById(R.id.uploadFileLayoutGroup)).getChildAt(0).findViewById(R.id.upload).performClick();
		// The upload row starts a picker for result; the test answers it with the screenshot URI.
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(screenshot()));
		// Once a screenshot is picked, the same bottom button sends the upload.
		detail.findViewById(R.id.bottomButton1).performClick(); // upload
		Await.until(() -> "待审核".equals(text(detail, R.id.bottomButton1)), "the upload");
		// The server notes the taken task as "payApp:" plus the task id.
		assertTrue(account().done.contains("payApp:301"));
		assertTrue(account().done.stream().anyMatch(d -> d.startsWith("upload:")));
	}

	/** The search button finds apps by keyword; the picked app comes back to the main screen and opens. */
	@Test
	public void searchFindsAppsAndOpensThePickedOne() {
		openPayApp().findViewById(R.id.searchBtn).performClick();
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		// Built from the captured intent so that the search screen gets the same extras.
		Activity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		((EditText) search.findViewById(R.id.key)).setText("阅读");
		search.findViewById(R.id.search).performClick();
		ListView list = search.findViewById(R.id.listView);
		tapTask(list, 101);
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		// Hands the search result back to main, as the system would after the activity finishes.
		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		TaskDetailView detail = top(TaskDetailView.class);
		Await.until(() -> detail.findViewById(R.id.name) != null, "the picked app");
		assertEquals("阅读器", text(detail, R.id.name));
	}
}
