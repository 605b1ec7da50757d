package cn.eltelio.dbm;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;

import cn.eltelio.fx.R;
import cn.eltelio.network.ServerApi;
import testsupport.Capture;
import unnamed.OrderItem;
import unnamed.PrizeInfo;

public class UserShowListActivityTest extends DbmTestBase {

	/** The shopper's received prize (product 3) shown off with one picture, as ShowSubmitActivity posts it. */
	@Before
	public void showOff() {
		PrizeInfo prize = receivePrize();
		Capture.Shop posted = new Capture.Shop();
		// Posts the show-off straight through the API, as ShowSubmitActivity does, with a picture
		// url served by the backend.
		ServerApi.uploadDbSdImg2(prize.id, "真的中了", "保温杯收到了", backend.url() + "img/dbm-p3.png", posted);
		// Blocks until the reply, so the list opened later already contains the show-off.
		posted.get();
	}

	/** As the product detail's "show-offs" opens it: extra "id". */
	private UserShowListActivity openForProduct(long pid) {
		UserShowListActivity a = open(UserShowListActivity.class, intent(UserShowListActivity.class).putExtra("id", pid));
		// Waits for the refresh to end rather than for rows, because product 2 lists none.
		await(() -> !a.pullList.isRefreshing(), "the show-offs");
		return a;
	}

	@Test
	public void showOffListHoldsAProductsShowOffs() {
		UserShowListActivity a = openForProduct(3);
		assertEquals(1, a.adapter.getCount());
		// The show-off's title comes back in payType.
		assertEquals("真的中了", a.adapter.getItem(0).payType);
		assertEquals(0, openForProduct(2).adapter.getCount());
	}

	@Test
	public void showOffDetailShowsTheWinnerTextAndPictures() {
		UserShowListActivity a = openForProduct(3);
		ListView list = (ListView) a.pullList.getRefreshableView();
		int row = list.getHeaderViewsCount();
		// The list's adapter wraps the headers, so position row is data row 0.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		ShowDetailActivity d = follow(ShowDetailActivity.class);
		assertEquals("真的中了", text(d, R.id.title));
		assertEquals("保温杯收到了", text(d, R.id.text));
		assertEquals(((OrderItem) a.adapter.getItem(0)).refund.winner.realName, text(d, R.id.luckyNumber));
		assertEquals(1, ((LinearLayout) d.findViewById(R.id.imgLayout)).getChildCount());
	}
}
