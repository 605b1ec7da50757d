/*
 * Runs an Alipay payment off the main thread, using the order string from PayInfo. The raw result
 * is then posted to a main-looper handler, which parses it and reports pass or fail through the
 * PayChannel callback.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.xd.sdk.utils.L;

/**
 *  支付宝支付
 */
public final class AliPayChannel extends PayChannel {
	
	public AliPayChannel(PayCallback callback, PayType payType) {
		super(callback, payType);
	}
	
	/**
	 * Bound to the main looper, so notifyResult and the callback run on the UI thread whichever
	 * thread posts the message.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1: 
				L.w("支付结果为：" + msg.obj);
				AliPayResult ret = new AliPayResult((String) msg.obj);
				// The payment passes only when the parsed result code equals "9000". Any other
				// code, including null, is reported as a failure with the parsed result attached.
				notifyResult(TextUtils.equals(ret.getResultCode(), "9000"), ret);
				break;
			// Only logged; pay posts only what 1.
			case 2:
				L.w("检查结果为：" + msg.obj);
				break;
			}
		};
	};

	@Override
	public void pay(final Activity activity, PayInfo payInfo) {
		super.pay(activity, payInfo);

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(activity);
				String tn = payInfo.getTn();
				L.w("tn="+tn);
				String result = alipay.pay(tn);  
                Message msg = new Message();  
                msg.what = 1;  
                msg.obj = result;  
                handler.sendMessage(msg);
			}
		};

		// alipay.pay returns its result synchronously, so it runs on its own thread and hands the
		// result back through the handler.
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

}
