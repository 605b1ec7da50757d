/*
 * Starts the UnionPay payment activity with the order tn and a fixed mode string. No result is
 * reported through notifyResult here.
 */
package unnamed;

import android.app.Activity;

import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

public final class UnionPayChannel extends PayChannel {

	private final String mode = "00";

	public UnionPayChannel(PayCallback callback, PayType payType) {
		super(callback, payType);
	}

	@Override
	public void pay(Activity activity, PayInfo payInfo) {
		super.pay(activity, payInfo);
		UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null, payInfo.getTn(), mode);
	}
}
