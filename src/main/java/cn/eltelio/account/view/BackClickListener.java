/*
 * Removes the slot machine view from its activity when the title-bar back button is tapped.
 */
package cn.eltelio.account.view;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
	final SlotMachineView owner;

	BackClickListener(SlotMachineView slotMachineView) {
		this.owner = slotMachineView;
	}

	@Override
	public void onClick(View v) {

		owner.activity.removeGroupView(owner);
	}
}
