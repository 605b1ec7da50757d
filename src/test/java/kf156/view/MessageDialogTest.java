package kf156.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.eltelio.fx.R;

/** The app's confirm and input dialogs tell their listener which button was pressed, then close. */
@RunWith(RobolectricTestRunner.class)
public class MessageDialogTest {

	@Test
	public void confirmDialogsReportTheButtonAndCloseAndSkipAClosedScreen() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		int[] which = { 0 };
		MessageDialog.showTitledDialog("提示", screen, "确定删除？", "确定", "取消", (d, w) -> which[0] = w);
		Dialog titled = ShadowDialog.getLatestDialog();
		assertEquals("提示", ((TextView) titled.findViewById(R.id.dialog_title)).getText().toString());
		titled.findViewById(R.id.dialog_positiveButton).performClick();
		// -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
		assertEquals(-1, which[0]);
		assertFalse(titled.isShowing());

		MessageDialog.showConfirmDialog(screen, "确定退出？", "退出", "取消", (d, w) -> which[0] = w);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, confirm.findViewById(R.id.dialogTitleLayout).getVisibility()); // no title
		confirm.findViewById(R.id.dialog_negativeButton).performClick();
		assertEquals(-2, which[0]);
		assertFalse(confirm.isShowing());

		// A null negative text hides that button. With a null listener, a press only closes the
		// dialog.
		MessageDialog.showConfirmDialog(screen, "只有一个按钮", "知道了", null, null);
		Dialog single = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, single.findViewById(R.id.dialog_negativeButton).getVisibility());
		single.findViewById(R.id.dialog_positiveButton).performClick(); // no listener: just closes
		assertFalse(single.isShowing());

		// Once the screen has finished, nothing is shown, and the latest dialog is still the
		// previous one.
		screen.finish();
		MessageDialog.showConfirmDialog(screen, "太晚了", "确定", "取消", null);
		assertSame(single, ShadowDialog.getLatestDialog());
	}

	/** MutiUploadActivity's phone prompt: the text goes to the callback on its "确定" (the second button) only. */
	@Test
	public void inputDialogHandsTheTextOverOnTheSecondButtonOnly() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		String[] typed = { null };
		// The first label goes on the positive button and the second on the negative one.
		MessageDialog.showInputDialog(screen, "请输入你的注册手机号", "取消", "确定", text -> typed[0] = text);
		Dialog cancelled = ShadowDialog.getLatestDialog();
		((EditText) cancelled.findViewById(R.id.dialogEdit)).setText("13800000000");
		cancelled.findViewById(R.id.dialog_positiveButton).performClick();
		// The positive button here is the cancel, so the callback never ran.
		assertNull(typed[0]);

		MessageDialog.showInputDialog(screen, "请输入你的注册手机号", "取消", "确定", text -> typed[0] = text);
		Dialog confirmed = ShadowDialog.getLatestDialog();
		((EditText) confirmed.findViewById(R.id.dialogEdit)).setText("13800000000");
		confirmed.findViewById(R.id.dialog_negativeButton).performClick();
		// The text reaches the callback only through the second button.
		assertEquals("13800000000", typed[0]);
		assertFalse(confirmed.isShowing());
	}
}
