package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Await;

/** A payment as DepositActivity / ProductBuyListActivity start it: PayManager with the order reply, answered by the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {

	/** What reached the app's PayCallback. */
	static final class Outcome {
		PayType type;
		boolean paid;
		PayResult result;
		PayInfo info;
	}

	/**
	 * Starts one payment and waits for PayCallback.
	 */
	private static Outcome pay(Activity activity, ApiResponse order) {
		AtomicReference<Outcome> got = new AtomicReference<>();
		PayManager manager = PayManager.create((type, paid, result, info) -> {
			Outcome o = new Outcome();
			o.type = type;
			o.paid = paid;
			o.result = result;
			o.info = info;
			got.set(o);
		});
		manager.pay(PayType.AliPay_KM, activity, new PayInfo(order));
		Await.until(() -> got.get() != null, "the pay result");
		// The callback must get the manager's own PayInfo object, not a copy.
		assertSame(manager.getPayInfo(), got.get().info);
		return got.get();
	}

	@Test
	public void alipayOrderEndsUnpaidThroughTheStandIn() {
		// A set-up activity, since pay() takes one, as the app's pay screens pass.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ApiResponse order = new JsonParser().fromJson("{\"code\":1,\"m\":10,\"oid\":\"O123\",\"tn\":\"out_trade_no=O123\"}",
				ApiResponse.class);

		Outcome unpaid = pay(activity, order);
		assertEquals(PayType.AliPay_KM, unpaid.type);
		assertFalse(unpaid.paid);
		// 6001 is what PayTask answers unless setPaidForTests(true) was called.
		assertEquals("6001", ((AliPayResult) unpaid.result).getResultCode());
		assertEquals("O123", unpaid.info.getOrderNo());

		// only Alipay's 9000 counts as paid
		PayTask.setPaidForTests(true);
		try {
			Outcome paid = pay(activity, order);
			assertTrue(paid.paid);
			assertEquals("9000", ((AliPayResult) paid.result).getResultCode());
		} finally {
			PayTask.setPaidForTests(false);
		}
	}
}
