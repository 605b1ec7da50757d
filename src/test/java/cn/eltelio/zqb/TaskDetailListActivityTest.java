package cn.eltelio.zqb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.eltelio.account.view.OnMainScreen;
import cn.eltelio.fx.R;
import testsupport.Await;

/** The reward-detail list refreshes and pages through the real PullToRefresh 2.1.1. */
public class TaskDetailListActivityTest extends SignedIn {

	/**
	 * The home list's header icon 2 opens the reward details; they load the first page on opening, complete the refresh,
	 * and a pull up at the end appends the next page.
	 */
	@Test
	public void rewardDetailsLoadOnOpeningAndAPullUpAtTheEndAppendsTheNextPage() throws Exception {
		// Credits 1 to 11, listed newest first: "任务11" heads the first page, and the register
		// reward is the last entry, index 11 on the second page.
		for (int i = 1; i <= 11; i++) {
			account().credit(i, "任务" + i, "tks"); // with the register reward: 12 entries, 2 pages of 10
		}
		OnMainScreen.homeList(startMain()).findViewById(R.id.icon2).performClick();
		Intent opened = nextStarted();
		assertEquals(TaskDetailListActivity.class.getName(), opened.getComponent().getClassName());
		// Robolectric only records the start, so the activity is built from the recorded intent.
		TaskDetailListActivity activity = Robolectric.buildActivity(TaskDetailListActivity.class, opened).setup().get();
		PullToRefreshListView list = activity.findViewById(R.id.listView);
		// Both conditions: the count can be reached before the refresh has completed.
		Await.until(() -> activity.adapter.getCount() == 10 && !list.isRefreshing(), "the first page");
		assertEquals(Mode.BOTH, list.getMode()); // more pages: pulling up is on
		ListView rows = list.getRefreshableView();
		// The first data row comes after the list's header views.
		assertEquals("任务11", ((TextView) rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.id.text)).getText().toString());
		rows.setSelection(rows.getCount() - 2); // scrolled to the last row (the last position is the footer)
		// 100 ms lets the scroll settle, so the list counts as at its end before the drag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		// A negative dy moves the finger up; half the view's height is a long pull.
		drag(list, -list.getHeight() / 2); // pull up from the end and let go
		Await.until(() -> activity.adapter.getCount() == 12 && !list.isRefreshing(), "the second page");
		assertEquals("注册奖励", activity.adapter.getItem(11).name);
		assertEquals(Mode.PULL_FROM_START, list.getMode()); // the last page: only pulling down is left
		assertFalse(activity.isFinishing());
	}

	/** A finger drag over the view by dy pixels, then release. */
	static void drag(PullToRefreshListView view, int dy) {
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves of dy/10, 10 ms apart: for dy = -400 the finger goes to y-40, y-80, …
			// y-400; then UP at 120 ms at the end point.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
	}
}
