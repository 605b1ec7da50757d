package cn.eltelio.zqb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.eltelio.account.view.ExchangeRecordView;
import cn.eltelio.account.view.TaskDetailView;
import cn.eltelio.fx.R;
import kf156.view.MessageDialog;
import testsupport.Await;

/** The main shell, reached from the launcher: tabs, a page pushed over the tabs, the back key, the exit dialog. */
public class MainActivityTest extends SignedIn {
	private MainActivity main;

	/** A tab opens its page; a page pushed over it hides the tab bar; back closes it, goes to the first tab, then asks to exit. */
	@Test
	public void backClosesThePushedPageThenGoesToTheFirstTabThenAsksToExit() throws Exception {
		main = startMain();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		ViewGroup body = (ViewGroup) main.findViewById(R.id.group_body);
		View tabBar = main.findViewById(R.id.group_bottom_ly);
		((ViewGroup) main.findViewById(R.id.group_bottom_ly_left)).getChildAt(3).performClick();
		assertEquals(3, pager.getCurrentItem());

		main.findViewById(R.id.exchangeListBtn).performClick(); // the exchange records, pushed over the tabs
		assertTrue(body.getChildAt(body.getChildCount() - 1) instanceof ExchangeRecordView);
		assertEquals(View.GONE, tabBar.getVisibility());

		back();
		assertEquals(1, body.getChildCount()); // only the tab pages
		assertEquals(View.VISIBLE, tabBar.getVisibility());
		assertEquals(3, pager.getCurrentItem());

		back();
		assertEquals(0, pager.getCurrentItem());

		back();
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit instanceof MessageDialog);
		assertTrue(exit.isShowing());
		assertTrue(((TextView) exit.findViewById(R.id.dialog_message)).getText().toString().contains("只需将文章分享到朋友圈"));
	}

	/** The running main screen, sent an intent that names an app task (from 2), opens that task's detail. */
	@Test
	public void anIntentNamingATaskOpensItsDetail() throws Exception {
		main = startMain();
		main.onNewIntent(new Intent(main, MainActivity.class).putExtra("from", 2).putExtra("", 101L));
		ViewGroup body = (ViewGroup) main.findViewById(R.id.group_body);
		Await.until(() -> body.getChildAt(body.getChildCount() - 1) instanceof TaskDetailView
				&& body.getChildAt(body.getChildCount() - 1).findViewById(R.id.name) != null, "the task's detail");
		assertEquals("阅读器", ((TextView) body.getChildAt(body.getChildCount() - 1).findViewById(R.id.name)).getText().toString());
	}

	private void back() {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
