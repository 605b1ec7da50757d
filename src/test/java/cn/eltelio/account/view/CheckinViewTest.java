package cn.eltelio.account.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;

import org.junit.Test;

import cn.eltelio.fx.R;
import testsupport.Await;

public class CheckinViewTest extends OnMainScreen {

	/** J8: tab 1 lists the user's check-in tasks from the server, and the check-in button raises the balance. */
	@Test
	public void checkinTabListsTasksAndCheckinPays() {
		main.selectTab(1);
		ListView tasks = main.findViewById(R.id.taskList);
		Await.until(() -> tasks.getCount() == 3, "the user's tasks");
		float before = account().coins;
		main.findViewById(R.id.checkin).performClick();
		Await.until(() -> !main.findViewById(R.id.checkin).isEnabled(), "the check-in");
		assertEquals(before + 1000, account().coins, 0);
		Await.until(() -> text(main, R.id.checkinlevelText).contains("1"), "the level line");
	}
}
