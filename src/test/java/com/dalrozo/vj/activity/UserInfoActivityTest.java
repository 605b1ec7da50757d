package com.dalrozo.vj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Intent;
import android.widget.AbsSpinner;
import android.widget.EditText;
import android.widget.GridView;

import com.dalrozo.vj.VjTestBase;
import com.dalrozo.vj.net.ApiClient;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import testsupport.Await;

/** The profile page, opened by a share that a user without a profile begins; it needs a WeChat id and an interest, then saves the profile on the server. */
@Config(shadows = UserInfoActivityTest.PlatformSpinner.class)
public class UserInfoActivityTest extends VjTestBase {

	/**
	 * AbsSpinner.setSelection as the platform does it: the selection is reported after layout, with the row's view.
	 * Robolectric's shadow reports it at once with no view, which the screen's listeners (they colour the row) never get on a device.
	 */
	@Implements(AbsSpinner.class)
	public static class PlatformSpinner extends ShadowAbsSpinner {
		/**
		 * Robolectric injects the spinner that this shadow stands behind.
		 */
		@RealObject
		private AbsSpinner real;

		@Implementation
		@Override
		protected void setSelection(int position) {
			// This calls AbsSpinner's own setSelection, so the platform's selection after layout,
			// with the row's view, runs in place of the shadow's.
			reflector(Platform.class, real).setSelection(position);
		}

		@ForType(AbsSpinner.class)
		interface Platform {
			@Direct
			void setSelection(int position);
		}
	}

	/**
	 * is_register comes back with a task-list request: "0" before the profile is saved and "1"
	 * after.
	 */
	private String registered(QdiActivity wall) {
		return vj(cb -> new ApiClient().getTaskList(wall, "1", "", "", "3", "", cb)).optJSONObject("optional_resp").optString("is_register");
	}

	/** A share begun on a task's detail page by a user the wall has no profile of (is_register "0") asks for the profile; saved, it closes the page. */
	@Test
	public void shareByAUserWithoutAProfileSavesTheProfileWithAWeChatIdAndInterests() {
		QdiActivity wall = openVjWall();
		TaskCenterPageActivity page = tap(wall, 3, TaskCenterPageActivity.class);
		view(page, "linear_read").performClick();
		TaskInfoActivity task = follow(page, TaskInfoActivity.class);
		view(task, "head_share").performClick();
		UserInfoActivity profile = follow(task, UserInfoActivity.class);
		view(profile, "submit").performClick();
		assertEquals("微信号不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) view(profile, "wxhao")).setText("wx_zhang");
		view(profile, "submit").performClick();
		assertEquals("请选择兴趣", ShadowToast.getTextOfLatestToast());
		// Submit is refused with 请选择兴趣 until an interest is picked; position 2 is chosen.
		VjTestBase.<GridView>view(profile, "recyclerview").performItemClick(null, 2, 2); // 金融
		view(profile, "submit").performClick();
		Await.until(profile::isFinishing, "the profile saved");
		// The profile screen finishes with 2000, and the detail page closes when it gets that
		// result.
		assertEquals(2000, shadowOf(profile).getResultCode());
		assertEquals("1", registered(wall));
		// Robolectric does not deliver the result, so it is handed to the detail page here.
		shadowOf(task).receiveResult(new Intent(task, UserInfoActivity.class), 2000, null);
		assertTrue(task.isFinishing());
	}
}
