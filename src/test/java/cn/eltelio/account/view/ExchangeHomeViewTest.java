package cn.eltelio.account.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.eltelio.app.tools.UserInfo;
import cn.eltelio.fx.R;
import cn.eltelio.network.ServerApi;
import cn.eltelio.zqb.ProductInfoActivity;
import testsupport.Await;
import testsupport.Capture;
import unnamed.Goods;

public class ExchangeHomeViewTest extends OnMainScreen {

	ExchangeHomeView home() {
		main.selectTab(3);
		ExchangeHomeView home = find(ExchangeHomeView.class);
		// loaded turns true once the exchange index reply is shown.
		Await.until(() -> home.loaded, "the exchange index");
		return home;
	}

	Activity open(Intent intent) {
		return Robolectric.buildActivity(ProductInfoActivity.class, intent).setup().get();
	}

	/** Tab 3 shows the server's goods with their prices, its categories and the user's balance. */
	@Test
	public void exchangeTabShowsGoodsCategoriesAndBalance() {
		ExchangeHomeView home = home();
		// The server's index has 4 goods and 4 categories.
		assertEquals(4, home.itemsGrid.getAdapter().getCount());
		// 50000 coins shown in units of 万 (10000) read 5万金币.
		assertEquals("5万金币", text(home.itemsGrid.getAdapter().getView(1, null, home.itemsGrid), R.id.exchange_money)); // 5个Q币, 50000
		assertEquals(4, home.sortGrid.getAdapter().getCount());
		assertEquals(UserInfo.formatMoney(account().coins, true), text(R.id.gold));
	}

	/** A category opens the full list of that category's goods, without the tab bar. */
	@Test
	public void categoryOpensItsGoodsList() {
		// Position 1 is the Q币 category, type 2; its only goods are id 92.
		home().sortGrid.performItemClick(null, 1, 0); // "Q币" (type 2)
		ExchangeListView list = top(ExchangeListView.class);
		Await.until(() -> list.adapter.getCount() == 1, "the category's goods");
		assertEquals(92, ((Goods) list.adapter.getItem(0)).productId);
		assertEquals(View.GONE, main.findViewById(R.id.group_bottom_ly).getVisibility());
	}

	/** Exchanging goods (QQ form, then the password) places an order that costs its price; the records open after it. The goods page shows its rows once, also after a return to it. */
	@Test
	public void exchangePlacesAnOrder() {
		GridView grid = home().itemsGrid;
		grid.performItemClick(null, 1, 0); // 5个Q币, 50000
		// Started for result so that the main screen can move on to the records afterwards.
		Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
		ActivityController<ProductInfoActivity> shown = Robolectric.buildActivity(ProductInfoActivity.class, next).setup();
		Activity page = shown.get();
		int rows = ((ViewGroup) page.findViewById(R.id.contentLayout)).getChildCount();
		// Cycles the page through stop and restart; rows added on every resume would show up
		// twice.
		shown.pause().stop().restart().start().resume(); // back from another screen: the same rows, once
		assertEquals(rows, ((ViewGroup) page.findViewById(R.id.contentLayout)).getChildCount());
		page.findViewById(R.id.buy).performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		((EditText) form.findViewById(R.id.exchange_qq)).setText("123456");
		((EditText) form.findViewById(R.id.exchange_qq_confim)).setText("123456");
		form.findViewById(R.id.submit).performClick();
		Dialog pwd = ShadowDialog.getLatestDialog();
		((EditText) pwd.findViewById(R.id.dialogEdit)).setText(PASSWORD);
		// In this dialog the negative button submits the password.
		pwd.findViewById(R.id.dialog_negativeButton).performClick();
		Await.until(page::isFinishing, "the order");
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		assertEquals(1, account().orders.size());
		// A price of 50000 leaves 150000 of the 200000 start balance.
		assertEquals(200000 - 50000, account().coins, 0);
		// Delivers RESULT_OK to main as the system would after the page finishes.
		shadowOf(main).receiveResult(next, Activity.RESULT_OK, null);
		top(ExchangeRecordView.class); // the main screen goes on to the exchange records
	}

	/** The records button lists the user's orders; a tap shows the order's detail (the goods page in mode 1). */
	@Test
	public void recordsListOrdersAndOpenTheirDetail() {
		Capture.Message order = new Capture.Message();
		// Placed straight through ServerApi so that the record list has one order to show.
		ServerApi.addShopOrder(92, "", "123456", "", order);
		// Waits for the order reply before the list is opened.
		order.get();
		home();
		main.findViewById(R.id.exchangeListBtn).performClick();
		ExchangeRecordView records = top(ExchangeRecordView.class);
		Await.until(() -> records.adapter.getCount() == 1, "the orders");
		ListView list = records.listView.getRefreshableView();
		// The refreshable list has header rows; the offset past them hits the first order.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		// The detail starts without for-result, unlike the buy path.
		Activity detail = open(shadowOf(main).getNextStartedActivity());
		Await.until(() -> text(detail, R.id.name).equals("5个Q币"), "the order detail");
		assertEquals("审核中", text(detail, R.id.orderStatus));
		assertEquals("QQ：123456", text(detail, R.id.phone));
	}

	/** The balance button shows the income statistics from the server, the activity income by what paid it. */
	@Test
	public void balanceShowsIncomeStatistics() {
		home();
		main.findViewById(R.id.balance).performClick();
		BalanceView balance = top(BalanceView.class);
		// The only income is the 200000 registration reward, so the total equals it.
		Await.until(() -> text(balance, R.id.income_total).equals("+" + UserInfo.formatMoney(200000) + "金币"), "the statistics");
		View registered = ((ViewGroup) balance.findViewById(R.id.icome_act_info_Layout)).getChildAt(0);
		assertEquals("注册奖励", text(registered, R.id.balance_item_name));
		assertEquals("+" + UserInfo.formatMoney(200000), text(registered, R.id.balance_item_money));
	}

	/** Goods above the balance offer no exchange; a wrong password is refused by the server and places no order. */
	@Test
	public void exchangeNeedsTheBalanceAndTheRightPassword() {
		GridView grid = home().itemsGrid;
		// Position 2 costs 300000, more than the 200000 balance.
		grid.performItemClick(null, 2, 0); // 保温杯, 300000
		Activity cup = open(shadowOf(main).getNextStartedActivityForResult().intent);
		assertEquals(View.VISIBLE, cup.findViewById(R.id.noMoneyLayout).getVisibility());
		assertNotEquals(View.VISIBLE, cup.findViewById(R.id.buyLayout).getVisibility());
		// Position 3 needs no form, so buy goes straight to the password.
		grid.performItemClick(null, 3, 0); // 1个夺宝币: no form, straight to the password
		Activity coin = open(shadowOf(main).getNextStartedActivityForResult().intent);
		coin.findViewById(R.id.buy).performClick();
		Dialog pwd = ShadowDialog.getLatestDialog();
		((EditText) pwd.findViewById(R.id.dialogEdit)).setText("wrong1");
		pwd.findViewById(R.id.dialog_negativeButton).performClick();
		Await.until(() -> "密码错误".equals(toast()), "the refusal");
		// After a refusal the page stays open so the user can retry.
		assertFalse(coin.isFinishing());
		assertTrue(account().orders.isEmpty());
	}
}
