/*
 * Steps the bet by one unit on each tap of the bet text, from one to five units, while canSpin
 * allows it.
 */
package cn.eltelio.account.view;

import android.view.View;

import cn.eltelio.fx.R;
import cn.eltelio.app.tools.SoundManager;
import cn.eltelio.app.tools.UserInfo;

final class JoinGoldClickListener implements View.OnClickListener {
	final SlotMachineView owner;

	JoinGoldClickListener(SlotMachineView slotMachineView) {
		this.owner = slotMachineView;
	}

	@Override
	public void onClick(View v) {
		
		if (owner.canSpin()) {
			SoundManager.getInstance(owner.activity).playSound(R.raw.coin_click);
			// With a unit of 10 the bet goes 10, 20, 30, 40, 50, then back to 10, since 50 meets
			// the five-unit limit.
			owner.betAmount = owner.betAmount >= 5 * owner.betUnit ? owner.betUnit : owner.betAmount + owner.betUnit;
			owner.joinGoldText.setText(UserInfo.formatMoney(owner.betAmount));
		}
	}
}
