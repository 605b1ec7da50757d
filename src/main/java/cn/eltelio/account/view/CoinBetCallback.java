/*
 * Handles the server's reply to a coin bet for CoinGameView: success stores the reply as
 * pendingResult, and success, error results and failures all call enableSpin so the flip loop
 * starts counting toward its end.
 */
package cn.eltelio.account.view;

import android.content.Context;

import cn.eltelio.network.ApiCallback2;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.UIUtils;

import unnamed.DialogMessage;

final class CoinBetCallback extends ApiCallback2 {
	final CoinGameView coinGameView;

	CoinBetCallback(CoinGameView coinGameView, Context context) {
		super(context);
		this.coinGameView = coinGameView;
	}

	@Override
	public void applyResponse(DialogMessage result) {
		super.applyResponse(result);
		coinGameView.pendingResult = result;
		coinGameView.enableSpin();
	}

	@Override
	public void handleResult(DialogMessage result) {
		coinGameView.enableSpin();
		super.handleResult(result);
	};

	@Override
	public void onFailure(HttpFailureException exception) {
		// No result is stored here, so the round ends through the null pendingResult branch.
		coinGameView.enableSpin();
		UIUtils.showToast("网络错误，请重试");
	};
}
