package cn.eltelio.dbm.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;

import cn.eltelio.dbm.CalActivity;
import cn.eltelio.dbm.DbmTestBase;
import cn.eltelio.dbm.ProductDetailActivity;
import cn.eltelio.dbm.ResultProductListActivity;
import cn.eltelio.dbm.ShoppingDbHelper;
import cn.eltelio.dbm.SortActivity;
import cn.eltelio.fx.R;
import cn.eltelio.zqb.MainActivity;
import unnamed.JsonParser;
import unnamed.LotteryProduct;
import unnamed.ProductItem;
import unnamed.SortInfo;

public class DbmHomeViewTest extends DbmTestBase {

	/** The shop home opened from its row (action 27) in MainActivity's check-in tab, loaded from the server. */
	private DbmHomeView openHome() {
		MainActivity main = open(MainActivity.class);
		tapRow(main, 4027);
		DbmHomeView home = find(main.getWindow().getDecorView(), DbmHomeView.class);
		// The product list loads asynchronously after the row is tapped.
		await(() -> home.productAdapter.getCount() > 0, "the home's product list");
		return home;
	}

	@Test
	public void shopHomeListsProductsAndBalanceAndItsCartButtonAddsTheBuyUnit() {
		me().dbb = 12;
		DbmHomeView home = openHome();
		assertEquals(6, home.productAdapter.getCount());
		assertEquals("夺宝币：12", ((TextView) home.findViewById(R.id.gold)).getText().toString());
		assertEquals(4, home.sorts.length);

		run(100);
		View first = home.productGrid.getChildAt(0);
		ProductItem product = (ProductItem) first.findViewById(R.id.shopping).getTag(R.id.shopping);
		first.findViewById(R.id.shopping).performClick();
		// The cart is written only when the animation ends, so checking it earlier finds nothing.
		run(1000); // the fly-to-cart animation (600 ms) writes the cart when it ends
		assertEquals(1, ShoppingDbHelper.getInstance().count());
		// One tap adds the product's buy unit as the count, not 1.
		assertEquals(product.buyUnit, ShoppingDbHelper.getInstance().findByPid(product.id).count);

		home.findViewById(R.id.fl).performClick();
		// The sorts reach SortActivity as JSON in the extra "sort". Index 1 is the second of the 4
		// sorts shown on the home.
		SortInfo[] sorts = new JsonParser().fromJson(started(SortActivity.class).getStringExtra("sort"), SortInfo[].class);
		assertEquals("数码", sorts[1].name);
	}

	/**
	 * The latest revealed list shows the drawn period with its winner; in its calculation the buys' rows add up to the
	 * sum that gives the lucky number.
	 */
	@Test
	public void latestRevealedListsTheDrawnPeriodWithItsWinnerAndCalculation() {
		System.setProperty("backend.drawSeconds", "0");
		// 2 + 3 = 5 numbers fill product 3's period, which is then drawn at once.
		buy(3, 2);
		buy(3, 3);
		DbmHomeView home = openHome();
		home.findViewById(R.id.resultLayout).performClick();
		ResultProductListActivity list = follow(ResultProductListActivity.class);
		LatestRevealView view = find(list.getWindow().getDecorView(), LatestRevealView.class);
		await(() -> view.adapter.getCount() > 0, "the latest revealed");
		LotteryProduct drawn = (LotteryProduct) view.adapter.getItem(0);
		assertEquals(3, drawn.productId);
		assertEquals(2, drawn.getStatus());
		assertEquals(me().uid(), String.valueOf(drawn.winner.userId));

		view.gridView.performItemClick(null, 0, 0);
		ProductDetailActivity detail = follow(ProductDetailActivity.class);
		// Waits for the load to end, not only for a product to be set.
		await(() -> field(detail, "product") != null && !(Boolean) field(detail, "isLoading"), "the drawn period");
		detail.findViewById(R.id.chakan).performClick();
		CalActivity cal = follow(CalActivity.class);
		await(() -> text(cal, R.id.result).length() > 0, "the calculation");
		LinearLayout rows = cal.findViewById(R.id.layout2);
		// One row per buy: the two buys above.
		assertEquals(2, rows.getChildCount());
		long sum = 0;
		for (int i = 0; i < rows.getChildCount(); i++) {
			sum += Long.parseLong(((TextView) rows.getChildAt(i).findViewById(R.id.value)).getText().toString());
		}
		assertTrue(text(cal, R.id.sum), text(cal, R.id.sum).startsWith("1.求和：" + sum + "（"));
		// The lucky number is sum % 5 + 10000001, where 5 is the number count and numbers start at
		// 10000001. For example, a sum of 12 gives 10000003.
		assertTrue(text(cal, R.id.result), text(cal, R.id.result).endsWith(" = " + (sum % 5 + 10000001)));
		// The time shows milliseconds after a colon, e.g. 2024-01-01 12:00:00:123.
		assertTrue(text(cal, R.id.resultTime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d:\\d{3}"));
	}
}
