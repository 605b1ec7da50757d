package cn.eltelio.account.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import java.time.LocalDate;

import org.junit.Test;

import cn.eltelio.app.tools.DataPool;
import cn.eltelio.fx.R;
import testsupport.Await;

public class CheckinViewTest extends OnMainScreen {

	/** Tab 1 lists the user's tasks from the server; the check-in pays and shows the streak and its level (a level every three days). */
	@Test
	public void checkinTabListsTasksAndCheckinPays() {
		// With a streak through yesterday, today's check-in makes it 7 days.
		account().day = 6; // six days in a row up to yesterday
		account().lastCheckin = LocalDate.now().minusDays(1);
		main.selectTab(1);
		ListView tasks = main.findViewById(R.id.taskList);
		Await.until(() -> tasks.getCount() == 15, "the user's tasks");
		main.findViewById(R.id.checkin).performClick();
		// Day 7 falls in the third three-day block, so the level is 3.
		Await.until(() -> text(R.id.checkinlevelText).equals("已连续签到7天，当前等级3级"), "the new streak");
		assertFalse(main.findViewById(R.id.checkin).isEnabled());
		// Expected balance: 200000 start + 1000 + 6 × 100 = 201600.
		assertEquals(200000 + 1000 + 6 * 100, account().coins, 0);
	}

	/** A day the server already counts (code -2) disables the button and is kept as checked in, without paying again. */
	@Test
	public void alreadyCheckedInDayDisablesTheButton() {
		// Already checked in today, so the server answers -2.
		account().lastCheckin = LocalDate.now();
		main.selectTab(1);
		find(CheckinView.class).findViewById(R.id.checkin).performClick();
		Await.until(() -> !main.findViewById(R.id.checkin).isEnabled(), "the refusal");
		assertTrue(DataPool.isCheckedIn());
		// The -2 answer pays nothing, so the balance stays at 200000.
		assertEquals(200000, account().coins, 0);
	}
}
