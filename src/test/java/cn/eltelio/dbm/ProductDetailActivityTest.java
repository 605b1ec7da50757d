package cn.eltelio.dbm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.eltelio.fx.R;
import unnamed.CartItem;
import unnamed.LuckyItem;

public class ProductDetailActivityTest extends DbmTestBase {

	/** As a product tap opens it: extras "id" and "numberPeriods" (-1 = the period on sale). */
	private static ProductDetailActivity openDetail(long id, int period) {
		Intent i = intent(ProductDetailActivity.class).putExtra("id", id).putExtra("numberPeriods", period);
		ProductDetailActivity a = open(ProductDetailActivity.class, i);
		await(() -> a.product != null && !a.isLoading, "the product detail");
		return a;
	}

	private static Dialog countDialog(ProductDetailActivity a, int button) {
		a.findViewById(button).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/** The shop product's row (action 29, product 2) in MainActivity's check-in tab opens the period on sale. */
	@Test
	public void productFromItsRowShowsThePeriodAndBuyNowPutsTheChosenCountInTheCart() {
		buy(2, 3);
		tapRow(open(cn.eltelio.zqb.MainActivity.class), 4029);
		ProductDetailActivity a = follow(ProductDetailActivity.class);
		await(() -> a.product != null && !a.isLoading, "the product detail");
		assertEquals("(第1期)小米手环", text(a, R.id.title));
		assertEquals("剩余：17", text(a, R.id.remainCount));
		await(() -> a.joinUserAdapter.getCount() == 1, "the participants");

		Dialog d = countDialog(a, R.id.buy);
		((EditText) d.findViewById(R.id.countEdit)).setText("4");
		d.findViewById(R.id.buy).performClick();
		CartItem line = ShoppingDbHelper.getInstance().findByPid(2);
		assertEquals(4, line.count);
		assertEquals(1, line.period);
		started(ShoppingActivity.class);
	}

	@Test
	public void countDialogKeepsTheCountBetweenOneAndTheTotalAndAddsToTheCart() {
		ProductDetailActivity a = openDetail(4, -1); // 50 shares, bought 5 at a time
		Dialog d = countDialog(a, R.id.addShopping);
		EditText count = (EditText) d.findViewById(R.id.countEdit);
		assertEquals("5", count.getText().toString());
		count.setText("99");
		assertEquals("50", count.getText().toString());
		count.setText("0");
		assertEquals("1", count.getText().toString());
		d.findViewById(R.id.sub).performClick();
		assertEquals("1", count.getText().toString());
		d.findViewById(R.id.add).performClick();
		d.findViewById(R.id.add).performClick();
		d.findViewById(R.id.addShopping).performClick();
		assertEquals(3, ShoppingDbHelper.getInstance().findByPid(4).count);

		countDialog(a, R.id.addShopping); // again: the same cart line, reset to the buy unit
		d.findViewById(R.id.addAll).performClick();
		d.findViewById(R.id.addShopping).performClick();
		assertEquals(1, ShoppingDbHelper.getInstance().count());
		assertEquals(50, ShoppingDbHelper.getInstance().findByPid(4).count);
	}

	@Test
	public void countdownReachingZeroReloadsTheDrawnWinner() {
		System.setProperty("backend.drawSeconds", "5"); // counted down for real: time enough to open the screen first
		buy(3, 5);
		ProductDetailActivity a = openDetail(3, 1);
		assertEquals(1, a.product.getStatus());
		assertEquals(View.VISIBLE, a.findViewById(R.id.jxLayout).getVisibility());
		// IntervalTimerCenter ticks until the countdown reaches zero; the screen then unregisters and reloads
		await(() -> a.product.getStatus() == 2 && !a.isLoading, "the draw after the countdown");
		assertEquals("正在开奖", text(a, R.id.remainTime));
		assertEquals(View.VISIBLE, a.findViewById(R.id.luckyLayout).getVisibility());
		assertEquals(a.product.luckyUser.realName, text(a, R.id.luckyNubmer));
		assertTrue(a.product.luckyUser.realName.startsWith("1000000"));
		assertEquals(1, find(a.autoSlideView, Gallery.class).getAdapter().getCount()); // the one picture, reloaded, is one slide
	}

	@Test
	public void descriptionOpensWithTheProductsHtml() {
		ProductDetailActivity a = openDetail(2, -1);
		a.findViewById(R.id.productDetail).performClick();
		ProductInfoActivity info = follow(ProductInfoActivity.class);
		assertEquals("运动计步，来电提醒", text(info, R.id.content).trim());
	}

	@Test
	public void pastWinnersListTheDrawnPeriods() {
		System.setProperty("backend.drawSeconds", "0");
		buy(3, 5);
		buy(3, 5);
		ProductDetailActivity a = openDetail(3, -1);
		a.findViewById(R.id.lastLucky).performClick();
		LuckyUserListActivity list = follow(LuckyUserListActivity.class);
		await(() -> list.adapter.getCount() == 2, "the past winners");
		assertEquals(2, ((LuckyItem) list.adapter.getItem(0)).period);
	}
}
