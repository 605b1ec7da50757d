/*
 * Picks a PayChannel for the requested PayType, gives it the callback held at that moment, and
 * starts the payment. The last PayInfo is kept for getPayInfo.
 */
package unnamed;

import android.app.Activity;
import android.util.Log;

public final class PayManager {
	
	/**
	 * null after clearCallback()
	 */
	private PayCallback callback;
	
	private PayInfo payInfo;
	
	private PayManager(PayCallback callback) {
		super();
		this.callback = callback;
	}
	
	public static PayManager create(PayCallback callback) {
		return new PayManager(callback);
	}
	
	/**
	 * Channels already created keep the callback they were given; only later pay calls pass null.
	 */
	public void clearCallback() {
		this.callback = null;
	}
	
	public void pay(PayType payType, Activity act, PayInfo payInfo) {
		this.payInfo = payInfo;
		PayChannel channel = null;
		switch (payType) {
		case UpPay:
			channel = new UnionPayChannel(callback, payType);
			break;
		case WxPay:
			channel = new WxPayChannel(callback, payType);
			break;
		case XzAliPay:
		case XzWxPay:
		case XzUpPay:
			channel = new IpaynowPayChannel(callback, payType);
			break;
		case AliPay_JQC:
		case AliPay_KM:
			channel = new AliPayChannel(callback, payType);
			break;
		}
		Log.e("PayCenter", ""+channel);
		// Unknown and DhPay match no case, so channel stays null and no payment starts or is
		// reported.
		if (channel != null)
			channel.pay(act, payInfo);
	}
	
	public PayInfo getPayInfo() {
		return payInfo;
	}
	
}
