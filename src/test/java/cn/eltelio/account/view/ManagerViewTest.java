package cn.eltelio.account.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.eltelio.fx.R;
import kf156.application.MyApplication;
import testsupport.Await;

public class ManagerViewTest extends OnMainScreen {

	/** The "more" tab offers an e-mail account to bind a phone; a number alone sends nothing, the code sent to it binds it. */
	@Test
	public void moreTabBindsAPhone() {
		// Registered before the tab opens, and the binding is asserted on this account's record at
		// the end.
		backend.register("mail@example.com", PASSWORD);
		main.selectTab(4);
		ManagerView more = find(ManagerView.class);
		View row = more.findViewById(R.id.bindPhoneLayout);
		assertEquals(View.VISIBLE, row.getVisibility());
		row.performClick();
		// The form's children go by position: 0 is the number, 1 sends the code, 2 is the code and
		// 3 confirms. A change of order in the dialog breaks these indexes.
		ViewGroup form = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// With the number still empty, this send must only toast and send no code.
		form.getChildAt(1).performClick();
		assertEquals("请输入手机号码", toast());
		((EditText) form.getChildAt(0)).setText("13911112222");
		form.getChildAt(1).performClick();
		// The code reaches the test only through this toast, and its digits are typed into child
		// 2.
		Await.until(() -> toast().startsWith("验证码已发送"), "the code");
		((EditText) form.getChildAt(2)).setText(toast().replaceAll("\\D", ""));
		form.getChildAt(3).performClick();
		// appHelper changes only after the server accepts the code, hence the wait.
		Await.until(() -> "13911112222".equals(MyApplication.appHelper.bindMobile), "the binding");
		assertEquals("13911112222", backend.server.accounts.byName("mail@example.com").bindMobile);
		// The row hides only on a reload, not as soon as the phone is bound.
		more.load();
		assertEquals(View.GONE, row.getVisibility());
	}

	/** Back closes a page opened inside the tab before it leaves the tab; tapping the tab closes it too. */
	@Test
	public void backClosesTheTabsOwnPageFirst() {
		ViewPager pager = main.findViewById(R.id.viewPager);
		main.selectTab(4);
		ManagerView more = find(ManagerView.class);
		more.findViewById(R.id.setup).performClick();
		assertNotNull(more.findViewById(R.id.setup_toggle_noti));
		((ViewGroup) main.findViewById(R.id.group_bottom_ly_left)).getChildAt(4).performClick();
		assertNull(more.findViewById(R.id.setup_toggle_noti));
		more.findViewById(R.id.feedback).performClick();
		// The first back closes only the feedback page and the pager stays on 4; the second one
		// leaves the tab for tab 0.
		back();
		assertNull(more.findViewById(R.id.feedbackET));
		assertEquals(4, pager.getCurrentItem());
		back();
		assertEquals(0, pager.getCurrentItem());
	}

	/** The feedback page sends nothing without text; with text the server keeps it and the page closes. */
	@Test
	public void feedbackNeedsTextAndReachesTheServer() {
		main.selectTab(4);
		ManagerView more = find(ManagerView.class);
		more.findViewById(R.id.feedback).performClick();
		more.findViewById(R.id.feedback_submit).performClick();
		assertEquals("请填写反馈内容", toast());
		((EditText) more.findViewById(R.id.feedbackET)).setText("提现太慢");
		more.findViewById(R.id.feedback_submit).performClick();
		// The page closes only after the server has kept the text.
		Await.until(() -> more.findViewById(R.id.feedbackET) == null, "the page to close");
		// The server stores the text under "qus".
		assertEquals("提现太慢", account().feedback.get(0).get("qus").getAsString());
	}
}
