/*
 * Receives each payment outcome forwarded by PayChannel.notifyResult.
 */
package unnamed;

public interface PayCallback {

	/**
	 * @param payResult - 保存支付结果的对象，不是一直都是文本
	 */
	void onPayResult(PayType payType, boolean isResultPass, PayResult payResult, PayInfo payInfo);
}
