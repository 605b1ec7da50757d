package cn.eltelio.zqb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.J;
import cn.eltelio.fx.R;
import testsupport.Await;

/** The user's feedback list (opened from the "more" tab's feedback page, without extras). */
public class FeedbackListActivityTest extends SignedIn {

	private static FeedbackListActivity open() {
		return Robolectric.buildActivity(FeedbackListActivity.class).setup().get();
	}

	/** The first page shows with a "more" footer; the footer loads the last page and goes away. */
	@Test
	public void feedbackListShowsTheFirstPageAndTheFooterLoadsTheRest() {
		for (int i = 1; i <= 11; i++) {
			// 11 entries with 10 a page: the first page shows 10, and the footer loads the last 1.
			account().feedback.add(J.o("qut", "2024-01-" + (10 + i), "qus", "问题" + i, "ant", "", "ans", "已收到"));
		}
		FeedbackListActivity list = open();
		ListView rows = list.findViewById(R.id.appList);
		// The footer is a list item too, hence the + 1.
		Await.until(() -> rows.getCount() == 10 + 1, "the first page (and the footer)");
		assertEquals(View.VISIBLE, list.footer.getVisibility());
		// Listed in the order added, so the first row is entry 1.
		assertEquals("问：问题1", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.feedbackItem_ask)).getText());

		list.footer.performClick();
		Await.until(() -> rows.getCount() == 11 + 1, "the last page");
		assertEquals(View.GONE, list.footer.getVisibility());
	}

	/** No feedback: the empty text; the first page failing closes the list with a message. */
	@Test
	public void noFeedbackSaysSoAndAFailedFirstPageClosesTheList() {
		FeedbackListActivity list = open();
		TextView empty = list.findViewById(R.id.emptyView);
		Await.until(() -> "无反馈记录".contentEquals(empty.getText()), "the empty text");

		// With the backend stopped, the first page fails.
		backend.stop();
		FeedbackListActivity failed = open();
		Await.until(failed::isFinishing, "the list to close");
		assertEquals("加载反馈记录失败，请重试", toast());
		assertTrue(failed.isFinishing());
	}
}
