package cn.eltelio.dbm;

import android.content.Context;

import com.xd.sdk.utils.UIUtils;

import cn.eltelio.network.ApiCallback;

import unnamed.DialogMessage;
import unnamed.PrizeInfo;

/**
 * Callback for confirming receipt; on success it marks the prize status 4 and redraws the list.
 */
final class UserLuckyListActivity$LuckyAdapter$3 extends ApiCallback {
	final UserLuckyListActivity.LuckyAdapter owner;
	private final PrizeInfo prize;

	UserLuckyListActivity$LuckyAdapter$3(UserLuckyListActivity.LuckyAdapter luckyAdapter,
			Context context, PrizeInfo prizeinfo) {
		super(context);
		owner = luckyAdapter;
		prize = prizeinfo;
	}

	@Override
	public final void applyResponse(DialogMessage dialogmessage) {
		super.applyResponse(dialogmessage);
		prize.status = 4;
		owner.listActivity.adapter.notifyDataSetChanged();
		UIUtils.showToast("\u786E\u8BA4\u6536\u8D27\u6210\u529F");
	}

	@Override
	public final void onFinish() {
		// Runs whatever the result, so the progress dialog always closes.
		super.onFinish();
		owner.listActivity.dismissProgressDialog();
	}
}
