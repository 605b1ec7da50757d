package cn.eltelio.dbm.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import cn.eltelio.dbm.DbmTestBase;
import cn.eltelio.dbm.ResultProductListActivity;
import cn.eltelio.dbm.ShoppingDbHelper;
import cn.eltelio.dbm.SortActivity;
import cn.eltelio.fx.R;
import cn.eltelio.zqb.MainActivity;
import unnamed.JsonParser;
import unnamed.LotteryProduct;
import unnamed.ProductItem;
import unnamed.RewardTask;
import unnamed.SortInfo;

public class DbmHomeViewTest extends DbmTestBase {

	/** The shop home as MainActivity.handleTask opens it (action 27), loaded from the server. */
	private DbmHomeView openHome() {
		MainActivity main = open(MainActivity.class);
		RewardTask task = new RewardTask();
		task.actionType = 27;
		main.handleTask(task);
		DbmHomeView home = find(main.getWindow().getDecorView(), DbmHomeView.class);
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
		run(1000); // the fly-to-cart animation (600 ms) writes the cart when it ends
		assertEquals(1, ShoppingDbHelper.getInstance().count());
		assertEquals(product.buyUnit, ShoppingDbHelper.getInstance().findByPid(product.id).count);

		home.findViewById(R.id.fl).performClick();
		SortInfo[] sorts = new JsonParser().fromJson(started(SortActivity.class).getStringExtra("sort"), SortInfo[].class);
		assertEquals("数码", sorts[1].name);
	}

	@Test
	public void latestRevealedListsTheDrawnPeriodWithItsWinner() {
		System.setProperty("backend.drawSeconds", "0");
		buy(3, 5);
		DbmHomeView home = openHome();
		home.findViewById(R.id.resultLayout).performClick();
		ResultProductListActivity list = follow(ResultProductListActivity.class);
		LatestRevealView view = find(list.getWindow().getDecorView(), LatestRevealView.class);
		await(() -> view.adapter.getCount() > 0, "the latest revealed");
		LotteryProduct drawn = (LotteryProduct) view.adapter.getItem(0);
		assertEquals(3, drawn.productId);
		assertEquals(2, drawn.getStatus());
		assertEquals(me().uid(), String.valueOf(drawn.winner.userId));
	}
}
