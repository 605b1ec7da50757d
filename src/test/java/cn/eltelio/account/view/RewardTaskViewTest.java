package cn.eltelio.account.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.xd.sdk.download.AppDownloadManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.eltelio.app.tools.UserInfo;
import cn.eltelio.fx.R;
import testsupport.Await;
import unnamed.RewardTask;
import unnamed.TaskItem;

public class RewardTaskViewTest extends OnMainScreen {

	/**
	 * Finds the row by the TaskItem in the button's tag, not by position, so inserted rows don't
	 * shift it; null when no row holds the task.
	 */
	static Button button(View reward, long taskId) {
		LinearLayout rows = reward.findViewById(R.id.newUserList);
		for (int i = 0; i < rows.getChildCount(); i++) {
			Button b = rows.getChildAt(i).findViewById(R.id.guidTaskItemBtn);
			// Rows without a guidTaskItemBtn are skipped.
			if (b != null && ((TaskItem) b.getTag()).taskId == taskId) {
				return b;
			}
		}
		return null;
	}

	/** The reward centre lists the task groups; a share reports and pays, its reward is claimed, overdue rewards are claimed. */
	@Test
	public void rewardCentreSharesClaimsAndCollectsOverdue() {
		main.showCheckinView();
		RewardTaskView reward = top(RewardTaskView.class);
		Await.until(() -> reward.loaded, "the task groups");
		assertEquals("分享", button(reward, 2489).getText().toString());
		button(reward, 2489).performClick(); // share to Sina Weibo
		// The button runs 分享 → 领取 → 已领取, and each step waits for the server's answer.
		Await.until(() -> "领取".contentEquals(button(reward, 2489).getText()), "the share to be reported");
		button(reward, 2489).performClick();
		Await.until(() -> "已领取".contentEquals(button(reward, 2489).getText()), "the claim");
		reward.findViewById(R.id.overdueBtn).performClick();
		Await.until(() -> reward.findViewById(R.id.overdueLayout).getVisibility() == View.GONE, "the overdue claim");
		// The starting 200000 plus the three payouts of this test: 200000 + 500 + 1000 + 200 =
		// 201700.
		assertEquals(200000 + 500 + 1000 + 200, account().coins, 0);
	}

	/** "try three apps" with one app task done and the home list loaded shows the apps to try; confirming two queues their downloads. */
	@Test
	public void appCarouselQueuesTheChosenApps() {
		// Marked before the home list loads, so the carousel reads it.
		account().done.add("task:106"); // one finished: two more apps to try
		homeList(main);
		// The carousel needs the home list's task items loaded before the reward centre opens.
		Await.until(() -> main.getTaskItems().size() >= 2, "the home list");
		main.showCheckinView();
		RewardTaskView reward = top(RewardTaskView.class);
		Await.until(() -> first(reward, TaskAppListView.class) != null, "the app carousel");
		TaskAppListView carousel = first(reward, TaskAppListView.class);
		assertEquals("安装2个以上应用并每个体验2分钟", text(carousel, R.id.taskAppTitle));
		ListView apps = carousel.findViewById(R.id.list);
		for (int i = 0; i < 2; i++) {
			((CheckBox) apps.getAdapter().getView(i, null, apps).findViewById(R.id.check)).setChecked(true);
		}
		carousel.findViewById(R.id.taskAppBtn).performClick();
		// Hidden as INVISIBLE, not GONE, after the confirm.
		assertEquals(View.INVISIBLE, carousel.findViewById(R.id.taskAppBtn).getVisibility());
		// The download is keyed by the app's taskId.
		assertNotNull(AppDownloadManager.getTask(((RewardTask) apps.getAdapter().getItem(0)).taskId));
	}

	/** A claim the server refuses as already claimed (-2) takes the task off the pending total once, a tap on its row after that sends nothing; any other refusal leaves it. */
	@Test
	public void refusedClaimsKeepThePendingTotalRight() {
		account().done.add("act:5"); // shared to Weibo and QZone: tasks 2489 and 2490 can be claimed
		account().done.add("act:6");
		main.showCheckinView();
		RewardTaskView reward = top(RewardTaskView.class);
		Await.until(() -> reward.loaded, "the task groups");
		// 2000 pending while both 2489 and 2490 can be claimed, in the view's own money format.
		assertEquals(UserInfo.formatMoney(2000, true) + "金币", text(reward, R.id.soonBeMoney));
		// The server changes after the view has loaded, so the view still shows both tasks as
		// claimable.
		account().done.add("claim:2489"); // claimed meanwhile on another device
		account().done.remove("act:6"); // and the QZone share no longer counts
		button(reward, 2489).performClick();
		Await.until(() -> !button(reward, 2489).isEnabled(), "the refused claim");
		// The -2 takes 2489 off exactly once: 2000 → 1000.
		assertEquals(UserInfo.formatMoney(1000, true) + "金币", text(reward, R.id.soonBeMoney));
		View row = button(reward, 2489);
		// Walks up to the row, the direct child of newUserList, whose own tap handler is tried
		// next.
		while (row.getParent() != reward.findViewById(R.id.newUserList)) {
			row = (View) row.getParent();
		}
		row.performClick(); // a tap on the row of the disabled button sends no second claim
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		button(reward, 2490).performClick();
		// This refusal is not -2, so 2490 stays in the total.
		Await.until(() -> toast().equals("任务还未完成"), "the second refusal");
		assertEquals(UserInfo.formatMoney(1000, true) + "金币", text(reward, R.id.soonBeMoney));
		// Neither claim paid anything: still the starting 200000.
		assertEquals(200000, account().coins, 0);
	}

	/** After a login or a bound phone, only the bind-phone row (task 4067) leaves the new-user list. */
	@Test
	public void removeRegisterTaskRemovesOnlyTheBindPhoneRow() {
		main.showCheckinView();
		RewardTaskView reward = top(RewardTaskView.class);
		Await.until(() -> reward.loaded, "the task groups");
		LinearLayout rows = reward.findViewById(R.id.newUserList);
		TaskItem bind = new TaskItem();
		bind.taskId = 4067;
		// Put at index 1, inside the list rather than at an end; removal has to find it by its
		// task id.
		rows.addView(reward.createTaskView(0, bind), 1);
		int before = rows.getChildCount();
		reward.removeRegisterTask();
		// Exactly one row goes, and 2489's row stays.
		assertEquals(before - 1, rows.getChildCount());
		assertNull(button(reward, 4067));
		assertNotNull(button(reward, 2489));
	}
}
