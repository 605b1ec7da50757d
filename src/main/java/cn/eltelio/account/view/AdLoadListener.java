/*
 * Receives the result of a native ad request started in RewardTaskView.loadData. A non-empty ad
 * list goes to that view's adapter, while a failed request only logs the error code name.
 */
package cn.eltelio.account.view;

import android.util.Log;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;

import java.util.List;

final class AdLoadListener implements BaiduNative.BaiduNativeNetworkListener {
	AdLoadListener(RewardTaskView paramRewardTaskView) {
		this.rewardView = paramRewardTaskView;
	}

	/**
	 * A null or empty list, or an adapter that is still null, leaves the adapter's current
	 * responses unchanged.
	 */
	public void onNativeLoad(List<NativeResponse> paramList) {
		if ((paramList != null) && (paramList.size() > 0)
				&& (this.rewardView.adapter != null)) {
			this.rewardView.adapter.setResponses(paramList);
		}

	}

	@Override
	public void onNativeFail(NativeErrorCode paramNativeErrorCode) {
		Log.w("ListViewActivity", "onNativeFail reason:"
				+ paramNativeErrorCode.name());
	}

	final RewardTaskView rewardView;
}
