package cn.eltelio.dbm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.eltelio.fx.R;
import unnamed.PayType;

public class ProductBuyListActivityTest extends DbmTestBase {

	/** The checkout as the cart's submit opens it (extra "shoppingList"), with the server's check done. */
	private static ProductBuyListActivity checkout() {
		open(ShoppingActivity.class).findViewById(R.id.submit).performClick();
		ProductBuyListActivity a = follow(ProductBuyListActivity.class);
		await(() -> a.payTypeView.getCheckedRadioButtonId() != -1, "the checked items and pay types");
		return a;
	}

	@Test
	public void checkoutWithShopCoinsPlacesTheOrderAndEmptiesTheCart() {
		me().dbb = 10;
		inCart(2, 3);
		inCart(5, 2);
		ProductBuyListActivity a = checkout();
		assertEquals("10", text(a, R.id.dbbAvi));
		assertEquals("2", text(a, R.id.productCount));
		assertEquals("5", text(a, R.id.allMoney));
		a.dbbCheckBox.setChecked(true);
		a.findViewById(R.id.submit).performClick();
		assertEquals("购买成功，共5人次，祝您好运", dialogMessage());
		assertEquals(0, ShoppingDbHelper.getInstance().count());
		assertEquals(3, detail(2).joinCount);
		assertEquals(2, detail(5).joinCount);
		assertEquals(5f, me().dbb, 0f);
	}

	@Test
	public void checkoutBeyondTheShopCoinsGoesToThePayStandInAndEndsUnpaid() {
		inCart(5, 2);
		ProductBuyListActivity a = checkout();
		a.findViewById(R.id.submit).performClick();
		assertEquals("支付未完成，订单未付款", dialogMessage());
		assertEquals(0, detail(5).joinCount);
		assertEquals(1, ShoppingDbHelper.getInstance().count());

		Dialog first = ShadowDialog.getLatestDialog();
		first.dismiss(); // then by the ipaynow plugin, whose screen is closed with no answer
		a.payTypeView.check(PayType.offsetCode(1));
		a.findViewById(R.id.submit).performClick();
		await(() -> shadowOf(a).peekNextStartedActivityForResult() != null, "the pay screen");
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		await(() -> ShadowDialog.getLatestDialog() != first, "the result");
		assertEquals("支付未完成，订单未付款", dialogMessage());
		assertEquals(0, detail(5).joinCount);
	}

	@Test
	public void expiredLinesAreMarkedLeftOutOfTheTotalsAndDroppedFromTheCart() {
		inCart(3, 1); // period 1, which then sells out
		buy(3, 5);
		inCart(2, 2);
		ProductBuyListActivity a = checkout();
		await(() -> !ShoppingDbHelper.getInstance().exists(3), "the expired line dropped");
		assertTrue(a.items[0].expired);
		assertFalse(a.items[1].expired);
		assertEquals("1", text(a, R.id.productCount));
		assertEquals("2", text(a, R.id.allMoney));
	}
}
