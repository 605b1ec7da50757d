/*
 * Hands the order tn to the Ipaynow plugin after clearing its loading view. No result is reported
 * through notifyResult here.
 */
package unnamed;

import android.app.Activity;

import com.ipaynow.plugin.api.IpaynowPlugin;

public final class IpaynowPayChannel extends PayChannel {
	
	public IpaynowPayChannel(PayCallback callback, PayType payType) {
		super(callback, payType);
	}

	@Override
	public void pay(Activity activity, PayInfo payInfo) {
		super.pay(activity, payInfo);

		IpaynowPlugin.setPayLoading(null);

		IpaynowPlugin.pay(activity, payInfo.getTn());
	}
}
