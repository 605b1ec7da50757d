package cn.eltelio.account.view;

import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;

import org.junit.Test;

import cn.eltelio.fx.R;
import testsupport.Await;

public class SlotMachineViewTest extends OnMainScreen {

	/** J25: the slot machine (a=17) loads the server's game, and a spin uses one of its free spins. */
	@Test
	public void slotMachineSpinsAFreeSpin() {
		dispatch(17);
		SlotMachineView slot = top(SlotMachineView.class);
		Await.until(() -> slot.findViewById(R.id.startCB) != null, "the slot machine");
		assertEquals("3", text(slot, R.id.freeNumBtn));
		((CheckBox) slot.findViewById(R.id.startCB)).setChecked(true);
		untilPlayed(() -> "2".equals(text(slot, R.id.freeNumBtn)), "the wheels to stop");
	}
}
