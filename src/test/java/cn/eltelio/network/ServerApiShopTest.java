package cn.eltelio.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.eltelio.app.tools.UserInfo;
import kf156.application.MyApplication;
import testsupport.Capture;
import testsupport.LocalBackend;
import unnamed.AddressInfo;
import unnamed.ApiResponse;
import unnamed.CalculateDetail;
import unnamed.CartItem;
import unnamed.DepositConfig;
import unnamed.LotteryProduct;
import unnamed.LuckyRecordPage;
import unnamed.NoticeItem;
import unnamed.PageResult;
import unnamed.PagedOrders;
import unnamed.PrizeInfo;
import unnamed.Product;
import unnamed.ReceiptInfo;
import unnamed.RechargeRecordPage;
import unnamed.RewardList;
import unnamed.StreamUploader;

/** The shop ("夺宝") through ServerApi's dbm calls against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerApiShopTest {
	private LocalBackend backend;
	private UserInfo me;

	@Before
	public void start() {
		backend = LocalBackend.start();
		me = backend.register("shopper@example.com", "secret1");
	}

	@After
	public void stop() {
		System.clearProperty("backend.drawSeconds");
		backend.stop();
	}

	/** A recharge order paid as the client reports it (the pay stand-ins never pay by themselves). */
	private void topUp(int yuan) {
		Capture<ApiResponse> order = new Capture<ApiResponse>(ApiResponse.class);
		ServerApi.fetchDbmRecharge(yuan, 0, order);
		Capture.Shop paid = new Capture.Shop();
		ServerApi.fetchDbmByClient(true, "resultStatus={9000}", order.get().orderNo, paid);
		paid.get();
	}

	private Product detail(long pid) {
		Capture<Product> cb = new Capture<Product>(Product.class);
		ServerApi.fetchDbmOrderDetail(pid, -1, cb);
		return cb.get();
	}

	/** Puts count shares of the product's open period in a cart and checks out with shop coins. */
	private ApiResponse buy(long pid, int count) {
		CartItem item = new CartItem(detail(pid));
		item.count = count;
		ArrayList<CartItem> cart = new ArrayList<CartItem>();
		cart.add(item);
		Capture<ApiResponse> cb = new Capture<ApiResponse>(ApiResponse.class);
		ServerApi.fetchDbmUsersCart(cart, true, 0, cb);
		return cb.get();
	}

	private ArrayList<PrizeInfo> myWinnings() {
		Capture<cn.eltelio.dbm.PageResult> cb = new Capture<cn.eltelio.dbm.PageResult>(cn.eltelio.dbm.PageResult.class);
		ServerApi.fetchDbmUsersZjRecordSelf(0, cb);
		return cb.get().items;
	}

	@Test
	public void rechargeIsCreditedOnlyWhenReportedPaidAndBuyingLowersTheBalanceIntoBuyRecords() {
		Capture<ApiResponse> order = new Capture<ApiResponse>(ApiResponse.class);
		ServerApi.fetchDbmRecharge(20, 0, order);
		assertEquals(1, order.get().code);
		assertEquals(20f, order.get().amount, 0f);

		Capture.Shop unpaid = new Capture.Shop();
		ServerApi.fetchDbmByClient(false, "resultStatus={6001}", order.get().orderNo, unpaid);
		assertEquals(0f, unpaid.get().dialogBlockRatio, 0f);
		Capture.Shop paid = new Capture.Shop();
		ServerApi.fetchDbmByClient(true, "resultStatus={9000}", order.get().orderNo, paid);
		assertEquals(20f, paid.get().dialogBlockRatio, 0f);
		assertEquals(20f, MyApplication.appHelper.dbBalance, 0f);
		Capture.Shop again = new Capture.Shop();
		ServerApi.fetchDbmByClient(true, "resultStatus={9000}", order.get().orderNo, again);
		assertEquals(20f, again.get().dialogBlockRatio, 0f); // paid once
		Capture<DepositConfig> deposit = new Capture<DepositConfig>(DepositConfig.class);
		ServerApi.fetchDbmRechargeInit(deposit);
		assertEquals(20f, deposit.get().balance, 0f);
		Capture<RechargeRecordPage> recharges = new Capture<RechargeRecordPage>(RechargeRecordPage.class);
		ServerApi.fetchDbmRechargeRecord(0, recharges);
		assertEquals(1, recharges.get().records.size());

		CartItem line = new CartItem(detail(2));
		line.count = 3;
		Capture<ReceiptInfo> check = new Capture<ReceiptInfo>(ReceiptInfo.class);
		ServerApi.fetchDbmIsExpired(new CartItem[] { line }, check);
		assertEquals("", check.get().expiredIds);
		assertEquals(20f, check.get().ratio, 0f);

		ApiResponse bought = buy(2, 3);
		assertEquals(0, bought.code);
		assertEquals(17f, bought.ratio, 0f);
		Capture<RewardList> records = new Capture<RewardList>(RewardList.class);
		ServerApi.fetchDbmUsersRecord(Long.parseLong(me.userId), 0, 0, records);
		assertEquals(1, records.get().items.size());
		assertEquals(2, records.get().items.get(0).reward.productId);
		assertEquals(3, records.get().items.get(0).bindCount);
		Capture<NoticeItem> numbers = new Capture<NoticeItem>(NoticeItem.class);
		ServerApi.fetchDbmUserCode(records.get().items.get(0).rewardId, numbers);
		assertEquals("10000001,10000002,10000003", numbers.get().noticeLink);
		assertEquals(3, detail(2).joinCount);

		// more than the shop coins: the rest is an order to pay, nothing is bought yet
		ApiResponse rest = buy(5, 25);
		assertEquals(1, rest.code);
		assertEquals(8f, rest.amount, 0f);
		assertEquals(0, detail(5).joinCount);
	}

	@Test
	public void aFullPeriodCountsDownThenDrawsItsLuckyNumberFromTheLast50BuyTimes() {
		topUp(10);
		buy(3, 5); // product 3 has 5 shares a period, 2 periods at most
		Capture<LuckyRecordPage> latest = new Capture<LuckyRecordPage>(LuckyRecordPage.class);
		ServerApi.fetchDbmShopNew(0, latest);
		LotteryProduct counting = latest.get().items.get(0);
		assertEquals(1, counting.getStatus());
		counting.initTimer();
		assertTrue(counting.remainMillis > 0 && counting.remainMillis <= 180000);
		Product next = detail(3);
		assertEquals(2, next.latestPeriod);
		assertEquals(0, next.joinCount);
		assertTrue(myWinnings().isEmpty());

		System.setProperty("backend.drawSeconds", "0");
		buy(3, 5);
		Product drawn = detail(3);
		assertEquals(2, drawn.getStatus());
		assertEquals(Long.parseLong(me.userId), drawn.luckyUser.userId);
		assertEquals(drawn.totalCount, drawn.joinCount); // the last period: no next one
		Capture<CalculateDetail> calc = new Capture<CalculateDetail>(CalculateDetail.class);
		ServerApi.fetchDbmCalculateDetail(3, calc);
		assertEquals(2, calc.get().records.length);
		long sum = 0;
		for (unnamed.UserInfo u : calc.get().records) {
			sum += Long.parseLong(u.userBankToken.substring(8));
		}
		assertEquals(String.valueOf(sum), calc.get().sumValue);
		assertEquals(String.valueOf(sum % 5 + 10000001), drawn.luckyUser.realName);
		ArrayList<PrizeInfo> won = myWinnings();
		assertEquals(1, won.size());
		assertEquals(drawn.luckyUser.realName, won.get(0).luckyNumber);

		Capture<PageResult> open = new Capture<PageResult>(PageResult.class);
		ServerApi.fetchDbmTypeIndex(2, 0, -1, open); // category 2 held only product 3
		assertTrue(open.get().pages.isEmpty());
	}

	@Test
	public void aWinnerGivesTheAddressConfirmsReceiptAndPostsAShowOff() {
		System.setProperty("backend.drawSeconds", "0");
		topUp(10);
		buy(1, 10);
		PrizeInfo prize = myWinnings().get(0);
		assertEquals(0, prize.status);

		Capture.Shop early = new Capture.Shop();
		ServerApi.confirmDbmUser(prize.id, early);
		assertEquals(0, early.refusal().code); // not shipped yet
		AddressInfo address = new AddressInfo();
		address.name = "张三";
		address.type = "13800000000";
		address.countryCode = "北京市";
		address.address = "朝阳路1号";
		address.postCode = "100000";
		Capture.Shop edit = new Capture.Shop();
		ServerApi.editDbmAddress(prize.id, address.toString(), edit);
		edit.get();
		prize = myWinnings().get(0); // listed again: shipped
		assertEquals(3, prize.status);
		assertEquals("北京市朝阳路1号", prize.fullAddress);
		Capture.Shop receipt = new Capture.Shop();
		ServerApi.confirmDbmUser(prize.id, receipt);
		receipt.get();
		assertEquals(4, myWinnings().get(0).status);

		final String[] url = new String[1];
		StreamUploader uploader = new StreamUploader(ServerApi.getDbSdImgUploadUrl(prize.id));
		uploader.setListener(new StreamUploader.UploadListener() {
			public void onProgress(int writed, int total) {
			}

			public void onSuccess(String data) {
				url[0] = data;
			}

			public void onFailure(String error) {
				url[0] = "failed " + error;
			}

			public void onCancelled() {
			}

			public void onHttpError(int httpCode, String reason) {
				url[0] = "failed " + httpCode;
			}
		});
		uploader.upload(new ByteArrayInputStream(new byte[] { (byte) 0xff, (byte) 0xd8, 1, 2, 3 }));
		assertTrue(url[0], url[0].startsWith(backend.url() + "dbm/img/"));
		Capture.Shop show = new Capture.Shop();
		ServerApi.uploadDbSdImg2(prize.id, "中了", "第一次中奖", url[0], show);
		assertTrue(show.get().code > 0);
		Capture.Shop twice = new Capture.Shop();
		ServerApi.uploadDbSdImg2(prize.id, "中了", "再晒一次", url[0], twice);
		twice.refusal();
		Capture<PagedOrders> shows = new Capture<PagedOrders>(PagedOrders.class);
		ServerApi.fetchDbmSdIndex(0, 1, 0, shows);
		assertEquals(1, shows.get().items.size());
		assertEquals(url[0], shows.get().items.get(0).sourceUnit);
		assertEquals(Long.parseLong(me.userId), shows.get().items.get(0).refund.winner.userId);
	}

	@Test
	public void sortsSearchAndNickShapeWhatTheListsShow() {
		Capture<PageResult> byTotal = new Capture<PageResult>(PageResult.class);
		ServerApi.fetchDbmTypeIndex(1, 0, 3, byTotal); // category 1, shares ascending
		int previous = 0;
		for (unnamed.ProductItem p : byTotal.get().pages) {
			assertTrue(p.totalCount >= previous);
			previous = p.totalCount;
		}
		assertEquals(3, byTotal.get().pages.size());
		Capture<PageResult> found = new Capture<PageResult>(PageResult.class);
		ServerApi.fetchDbmSearch("耳机", 0, found);
		assertEquals(1, found.get().pages.size());
		assertEquals(5, found.get().pages.get(0).id);

		Capture.Shop nick = new Capture.Shop();
		ServerApi.setDbmNick("幸运星", nick);
		nick.get();
		topUp(1);
		buy(5, 1);
		Capture<unnamed.BulletinPage> buyers = new Capture<unnamed.BulletinPage>(unnamed.BulletinPage.class);
		ServerApi.fetchDbmUserRecord(5, 1, 0, buyers);
		assertEquals("幸运星", buyers.get().bulletins.get(0).getDisplayName());
		assertFalse(buyers.get().bulletins.get(0).getDecodedBankToken().isEmpty());
	}
}
