package cn.eltelio.dbm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import cn.eltelio.fx.R;
import unnamed.RewardRecord;

public class UserBuyListActivityTest extends DbmTestBase {

	@Test
	public void myRecordsListEachPurchaseInItsTabAndBuyAgainFillsTheCart() {
		System.setProperty("backend.drawSeconds", "0");
		buy(3, 5); // drawn
		buy(2, 4); // in progress
		UserBuyListActivity a = open(UserBuyListActivity.class);
		UserBuyListAdapter all = field(a, "allAdapter");
		await(() -> all.getCount() == 2, "all my records");
		// The later purchase, product 2, is listed first.
		RewardRecord open = all.getItem(0);
		assertEquals(2, open.reward.productId);
		assertEquals(4, open.bindCount);
		// Lets the list lay out its rows before the first one is looked up.
		run(100);
		firstRow(field(a, "allList")).findViewById(R.id.shopping).performClick();
		// Buying again adds one share to the cart, not the 4 bought before.
		assertEquals(1, ShoppingDbHelper.getInstance().findByPid(2).count);
		started(ShoppingActivity.class);

		a.findViewById(R.id.sales).performClick(); // then the revealed tab: the pager drops the all page
		a.findViewById(R.id.result).performClick();
		// resultAdapter stays null until the revealed tab is first shown.
		await(() -> field(a, "resultAdapter") != null && ((UserBuyListAdapter) field(a, "resultAdapter")).getCount() == 1,
				"my revealed records");
		RewardRecord drawn = ((UserBuyListAdapter) field(a, "resultAdapter")).getItem(0);
		assertEquals(3, drawn.reward.productId);
		// uid() is a string, so the winner's numeric id is compared as text.
		assertEquals(me().uid(), String.valueOf(drawn.reward.winner.userId));

		buy(1, 1);
		a.findViewById(R.id.all).performClick(); // the all page, dropped while the revealed tab showed, is made again
		// The new purchase makes 3 records in the rebuilt all page.
		await(() -> all.getCount() == 3, "the all page reloaded");
	}

	@Test
	public void aRecordsCountdownReachingZeroReloadsItRevealed() {
		System.setProperty("backend.drawSeconds", "5"); // counted down for real: time enough to open the screen first
		buy(3, 5);
		UserBuyListActivity a = open(UserBuyListActivity.class);
		UserBuyListAdapter all = field(a, "allAdapter");
		await(() -> all.getCount() == 1, "my record");
		assertEquals(1, all.getItem(0).reward.getStatus());
		// The same record reloads in place once its countdown ends.
		await(() -> all.getItem(0).reward.getStatus() == 2, "the record reloaded after its countdown");
		assertEquals(me().uid(), String.valueOf(all.getItem(0).reward.winner.userId));
	}
}
