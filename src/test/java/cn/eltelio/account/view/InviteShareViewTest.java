package cn.eltelio.account.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;

import com.xd.sdk.utils.Encript;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.eltelio.fx.R;
import cn.eltelio.zqb.InviteListActivity;
import testsupport.Await;

public class InviteShareViewTest extends OnMainScreen {

	/** Tab 2's share dialog copies the invite link with the user's id; its list button opens the invite list. */
	@Test
	public void inviteTabSharesTheInviteLinkAndOpensTheList() {
		main.selectTab(2);
		// find waits until the tab's view is in the window, so the tap reaches the tab that
		// selectTab just showed.
		find(InviteShareView.class).findViewById(R.id.share).performClick();
		// The copy row belongs to the dialog the share button just opened, which is the latest
		// only while nothing else opens a dialog in between.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_copy_layout).performClick();
		ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		// The link carries uid(), not the account's id, after "src=".
		assertTrue(clip.getText().toString().contains("src=" + account().uid()));
		main.findViewById(R.id.inviteList).performClick();
		assertEquals(InviteListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** The invite list (from tab 2) shows the user's totals and the friends who registered with the user's invite. */
	@Test
	public void inviteListShowsTheInvitedFriends() throws Exception {
		// Only invitedBy set to the user's id makes the friend count as invited, and it is set
		// before the tab loads.
		backend.server.accounts.register("friend@example.com", Encript.md5("secret2")).invitedBy = account().id;
		main.selectTab(2);
		find(InviteShareView.class).findViewById(R.id.inviteList).performClick();
		// The started intent is only recorded, so the list activity is built from it here.
		Activity list = Robolectric.buildActivity(InviteListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The totals arrive after the server answers: "1人" for the one friend registered above.
		Await.until(() -> text(list, R.id.inviteNum).equals("1人"), "the invite totals");
		assertTrue(shows(list.getWindow().getDecorView(), "friend@example.com"));
	}
}
