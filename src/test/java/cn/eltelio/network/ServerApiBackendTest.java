package cn.eltelio.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.eltelio.app.tools.UserInfo;
import kf156.application.MyApplication;
import testsupport.Capture;
import testsupport.LocalBackend;
import unnamed.Goods;
import unnamed.ItemGroups;
import unnamed.OrderPage;
import unnamed.RewardTask;

/** ServerApi and the app's callbacks against the server stand-in (stubs/server) started in-process. */
@RunWith(RobolectricTestRunner.class)
public class ServerApiBackendTest {
	private LocalBackend backend;

	@Before
	public void start() {
		backend = LocalBackend.start();
	}

	@After
	public void stop() {
		backend.stop();
	}

	@Test
	public void registerThenLoginGivesTheUsersData() {
		UserInfo registered = backend.register("alice@example.com", "secret1");
		UserInfo user = backend.login("alice@example.com", "secret1");

		assertEquals(registered.userId, user.userId);
		assertEquals("alice@example.com", user.userName);
		assertTrue(user.getAssets() > 0); // the register reward
		assertEquals(backend.url(), user.hobbyList[0]); // keeps the client on this server
	}

	@Test
	public void checkInRaisesTheBalanceOnceADay() {
		float before = backend.register("bob@example.com", "secret1").getAssets();

		Capture.Message first = new Capture.Message();
		ServerApi.syncTaskWithData(2, 2L, "", first); // as CheckinView does
		first.get();
		assertTrue(MyApplication.appHelper.getAssets() > before);

		Capture.Message second = new Capture.Message();
		ServerApi.syncTaskWithData(2, 2L, "", second);
		assertEquals(-2, second.refusal().code);
	}

	@Test
	public void aFinishedTaskPaysOnce() {
		backend.register("carol@example.com", "secret1");
		Capture<RewardTask[]> tasks = new Capture<RewardTask[]>(RewardTask[].class);
		ServerApi.fetchUserTasks(tasks);
		RewardTask task = tasks.get()[0];

		float before = MyApplication.appHelper.getAssets();
		Capture.Message done = new Capture.Message();
		ServerApi.syncTask(task, done);
		done.get();
		assertEquals(before + task.coins, MyApplication.appHelper.getAssets(), 0.01);

		Capture.Message again = new Capture.Message();
		ServerApi.syncTask(task, again);
		assertEquals(-2, again.refusal().code);
		assertEquals(before + task.coins, backend.server.accounts.byName("carol@example.com").coins, 0.01);
	}

	@Test
	public void anExchangeOrderLowersTheBalanceAndIsListed() {
		float before = backend.register("dave@example.com", "secret1").getAssets();
		Capture<ItemGroups> shop = new Capture<ItemGroups>(ItemGroups.class);
		ServerApi.fetchIndexDh(shop);
		Goods goods = shop.get().extraList[0];

		Capture.Message order = new Capture.Message();
		ServerApi.addShopOrder(goods.productId, "secret1", "13800000000", "", order);
		assertTrue(order.get().code >= 0);
		assertEquals(before - goods.salePrice, MyApplication.appHelper.getAssets(), 0.01);

		Capture<OrderPage> orders = new Capture<OrderPage>(OrderPage.class);
		ServerApi.fetchShopOrders(0, orders);
		assertEquals(goods.productName, orders.get().items[0].productName);
	}

	@Test
	public void aRequestWithoutLoginGetsCodeMinusOne() {
		Capture.Message credit = new Capture.Message();
		ServerApi.fetchUserCredit(credit);
		assertEquals(-1, credit.refusal().code);
	}
}
