package cn.eltelio.dbm;

import android.content.Context;

import com.xd.sdk.utils.UIUtils;

import cn.eltelio.network.ApiCallback;

import unnamed.AddressInfo;
import unnamed.DialogMessage;
import unnamed.PrizeInfo;

/**
 * Callback for an address submission; it holds the prize and address so the row can be updated in
 * place once the server accepts.
 */
final class UserLuckyListActivity$4 extends ApiCallback {
	final UserLuckyListActivity listActivity;
	private final AddressInfo address;
	private final PrizeInfo prize;

	UserLuckyListActivity$4(UserLuckyListActivity userluckylistactivity,
			Context context, PrizeInfo prizeinfo, AddressInfo addressinfo) {
		super(context);
		listActivity = userluckylistactivity;
		prize = prizeinfo;
		address = addressinfo;
	}

	@Override
	public final void applyResponse(DialogMessage dialogmessage) {
		super.applyResponse(dialogmessage);
		// The row is switched to status 2 locally and filled with the address fields, so the list
		// changes without reloading.
		prize.status = 2;
		prize.receiverName = address.name;
		prize.addressType = address.type;
		prize.fullAddress = address.getFullAddress();
		listActivity.adapter.notifyDataSetChanged();
		UIUtils.showToast("\u63D0\u4EA4\u6536\u8D27\u5730\u5740\u6210\u529F");
	}

	@Override
	public final void onFinish() {
		super.onFinish();
		listActivity.dismissProgressDialog();
	}
}
