package cn.eltelio.account.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import org.junit.Test;

import cn.eltelio.fx.R;
import kf156.application.MyApplication;

public class CoinGameViewTest extends OnMainScreen {

	/** The coin game from its row bets on a side; the coin lands on the server's result and shows the new balance. */
	@Test
	public void coinGameBetsAndShowsTheNewBalance() {
		tapUserTask(main, 4016);
		CoinGameView game = top(CoinGameView.class);
		((CheckBox) game.findViewById(R.id.frontCB)).setChecked(true);
		untilPlayed(() -> game.findViewById(R.id.frontCB).isEnabled(), "the coin to land");
		float coins = account().coins;
		assertTrue(coins == 200000 - 10 || coins == 200000 + 10);
		assertEquals(cn.eltelio.app.tools.UserInfo.formatMoney(coins), text(game, R.id.goldNum));
	}

	/** A bet above the balance is refused on the phone: nothing is sent, the sides stay open and the refused side is unticked. */
	@Test
	public void betAboveTheBalanceIsRefused() {
		account().coins = 5; // the balance of any reply that comes in meanwhile
		MyApplication.appHelper.setAssets(5);
		tapUserTask(main, 4016);
		CoinGameView game = top(CoinGameView.class);
		((CheckBox) game.findViewById(R.id.backCB)).setChecked(true);
		assertEquals("当前金币不足，请先赚取更多金币后再玩！", toast());
		assertTrue(game.findViewById(R.id.frontCB).isEnabled());
		assertFalse(((CheckBox) game.findViewById(R.id.backCB)).isChecked());
		assertEquals(5, account().coins, 0);
	}
}
