/*
 * Base for payment channels. pay records the PayInfo, so subclasses call super.pay first.
 * notifyResult later forwards the outcome with that PayInfo to the callback, skipping the call
 * when the callback is null.
 */
package unnamed;

import android.app.Activity;

public abstract class PayChannel {

	private PayCallback callback;

	protected PayType payType;

	protected PayInfo payInfo;

	public PayChannel(PayCallback callback, PayType payType) {
		super();
		this.callback = callback;
		this.payType = payType;
	}

	protected final void notifyResult(boolean isResultPass, PayResult payResult) {
		if (callback != null) {
			callback.onPayResult(payType, isResultPass, payResult, payInfo);
		}
	}

	public void pay(Activity activity, PayInfo payInfo) {
		this.payInfo = payInfo;
	}

}
