package cn.eltelio.account.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.J;
import cn.eltelio.fx.R;
import testsupport.Await;

public class SlotMachineViewTest extends OnMainScreen {

	private SlotMachineView open() {
		tapUserTask(main, 4017);
		SlotMachineView slot = top(SlotMachineView.class);
		Await.until(() -> slot.findViewById(R.id.layout_btn_upline) != null
				&& ((ViewGroup) slot.findViewById(R.id.layout_btn_upline)).getChildCount() > 0, "the slot machine");
		return slot;
	}

	/** A tap on start, and the wheels played until the button takes taps again. */
	private static void spin(SlotMachineView slot) {
		slot.findViewById(R.id.startCB).performClick();
		untilPlayed(() -> slot.findViewById(R.id.startCB).isEnabled(), "the wheels to stop");
	}

	private static float shown(SlotMachineView slot) {
		return Float.parseFloat(text(slot, R.id.totalGoldNum));
	}

	/**
	 * The slot machine from its row: the free spins first, then a paid spin on a chosen icon changes the balance
	 * on the screen and on the server by the same amount; a stake above the balance is refused by the server and the
	 * balance stays.
	 */
	@Test
	public void spinMovesBothBalancesAlikeAndAStakeAboveTheBalanceIsRefused() {
		SlotMachineView slot = open();
		for (int left = 2; left >= 0; left--) {
			spin(slot);
			assertEquals(String.valueOf(left), text(slot, R.id.freeNumBtn));
		}
		ShadowDialog.getLatestDialog().dismiss(); // the extra tasks offered after the last free spin
		((ViewGroup) slot.findViewById(R.id.layout_btn_upline)).getChildAt(0).findViewById(R.id.slot_icon_btn).performClick();
		float screen = shown(slot), server = account().coins;
		spin(slot);
		assertNotEquals(server, account().coins, 0); // staked 100, won 0 to 3 times 200
		assertEquals(account().coins - server, shown(slot) - screen, 0);

		account().coins = 50; // below the stake of 100
		back();
		slot = open();
		assertEquals(50, shown(slot), 0);
		((ViewGroup) slot.findViewById(R.id.layout_btn_upline)).getChildAt(0).findViewById(R.id.slot_icon_btn).performClick();
		spin(slot);
		assertEquals("金币不足", toast());
		assertEquals(50, shown(slot), 0);
		assertEquals(50, account().coins, 0);
	}

	/** Free spins that all land on one icon offer one extra task; picking it lets the choice go through. */
	@Test
	public void freeSpinsOnOneIconOfferOneExtraTaskThatCanBeChosen() {
		backend.server.api("GuessAppResult", req -> J.o("as", account().coins, "ts", account().coins, "rid", J.a(1, 1, 1)));
		SlotMachineView slot = open();
		for (int left = 2; left >= 0; left--) {
			spin(slot);
		}
		AlertDialog extra = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView tasks = extra.findViewById(R.id.listView);
		assertEquals(1, tasks.getAdapter().getCount());
		tasks.performItemClick(tasks.getAdapter().getView(0, null, tasks), 0, 0);
		extra.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(extra.isShowing());
	}
}
