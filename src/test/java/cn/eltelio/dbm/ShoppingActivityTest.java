package cn.eltelio.dbm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;

import cn.eltelio.fx.R;
import unnamed.CartItem;
import unnamed.JsonParser;

public class ShoppingActivityTest extends DbmTestBase {

	private static View line(ShoppingActivity cart, int i) {
		return ((LinearLayout) cart.findViewById(R.id.listLayout)).getChildAt(i);
	}

	private static EditText count(ShoppingActivity cart, int i) {
		return (EditText) line(cart, i).findViewById(R.id.countEdit);
	}

	@Test
	public void cartEditsQuantitiesAndChecksOutTheCheckedLines() {
		inCart(1, 1);
		inCart(2, 1);
		inCart(5, 2);
		ShoppingActivity cart = open(ShoppingActivity.class);
		// 1 + 1 + 2 shares at one coin each make ￥4.
		assertEquals("￥4", text(cart, R.id.allMoney));
		line(cart, 0).findViewById(R.id.add).performClick();
		((CheckBox) line(cart, 2).findViewById(R.id.check)).setChecked(false);
		assertEquals("￥3", text(cart, R.id.allMoney));
		line(cart, 1).findViewById(R.id.dustbin).performClick();
		run(500); // the open bin shows, then the line goes
		// The binned line is deleted from the database, not just hidden.
		assertEquals(2, ShoppingDbHelper.getInstance().count());

		cart.findViewById(R.id.submit).performClick();
		// Only checked lines go to the checkout: product 2 was binned and product 5 unchecked,
		// leaving product 1 at 2.
		CartItem[] order = new JsonParser().fromJson(started(ProductBuyListActivity.class).getStringExtra("shoppingList"),
				CartItem[].class);
		assertEquals(1, order.length);
		assertEquals(1, order[0].productId);
		assertEquals(2, order[0].count);
		// The cart closes itself once the checkout is started.
		assertTrue(cart.isFinishing());
	}

	@Test
	public void cartKeepsEachQuantityBetweenOneAndWhatIsLeftAndTotalsOnlyTheCheckedLines() {
		buy(3, 5);
		buy(3, 5); // product 3's last period is sold out: its line is dropped
		inCart(3, 1);
		buy(2, 10); // product 2: 20 shares, 10 left
		inCart(2, 1);
		inCart(5, 1);
		ShoppingActivity cart = open(ShoppingActivity.class);
		// Opening the cart drops the sold-out line from the database as well.
		assertFalse(ShoppingDbHelper.getInstance().exists(3));
		assertEquals(2, ((LinearLayout) cart.findViewById(R.id.listLayout)).getChildCount());

		// 12 is more than the 10 left, so it is set back to 10 and saved.
		count(cart, 0).setText("12");
		assertEquals("10", count(cart, 0).getText().toString());
		assertEquals(10, ShoppingDbHelper.getInstance().findByPid(2).count);
		count(cart, 1).setText("0");
		assertEquals("1", count(cart, 1).getText().toString());
		line(cart, 1).findViewById(R.id.sub).performClick();
		assertEquals("1", count(cart, 1).getText().toString());
		// addAll sets the count to all that is left, 30 for product 5.
		line(cart, 1).findViewById(R.id.addAll).performClick();
		assertEquals("30", count(cart, 1).getText().toString());
		// 10 + 30 = ￥40.
		assertEquals("￥40", text(cart, R.id.allMoney));

		CheckBox all = (CheckBox) cart.findViewById(R.id.allCheck);
		((CheckBox) line(cart, 0).findViewById(R.id.check)).setChecked(false);
		// Unchecking any line unchecks allCheck, and the line's checked state is saved in the
		// database.
		assertFalse(all.isChecked());
		assertEquals("￥30", text(cart, R.id.allMoney));
		assertFalse(ShoppingDbHelper.getInstance().findByPid(2).checked);
		// Checking allCheck checks every line again and restores the full total.
		all.setChecked(true);
		assertTrue(((CheckBox) line(cart, 0).findViewById(R.id.check)).isChecked());
		assertEquals("￥40", text(cart, R.id.allMoney));
		all.setChecked(false);
		assertEquals("￥0", text(cart, R.id.allMoney));
	}
}
