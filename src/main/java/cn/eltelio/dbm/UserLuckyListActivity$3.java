package cn.eltelio.dbm;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import cn.eltelio.fx.R;

import com.xd.sdk.utils.L;

import unnamed.PrizeInfo;

final class UserLuckyListActivity$3 implements AdapterView.OnItemClickListener {
	final UserLuckyListActivity listActivity;

	UserLuckyListActivity$3(UserLuckyListActivity userluckylistactivity) {
		listActivity = userluckylistactivity;
	}

	@Override
	public final void onItemClick(AdapterView adapterview, View view, int i,
			long l) {
		// The cast assumes every adapter item is a PrizeInfo; any other item type throws
		// ClassCastException here.
		PrizeInfo prizeinfo = (PrizeInfo) adapterview.getItemAtPosition(i);
		// Only statuses 0 through 2 that also pass the activity's check open the address
		// submission; every other row just expands or collapses.
		if ((prizeinfo.status >= 0)
				&& (prizeinfo.status <= 2)
				&& (UserLuckyListActivity.needsAddress(prizeinfo))) {
			listActivity.submitAddress(prizeinfo);
			return;
		} else {
			L.w((new StringBuilder("position=")).append(i).toString());
			L.w((new StringBuilder("view=")).append(view).toString());
			((CheckBox) view.findViewById(R.id.expland)).toggle();
			return;
		}
	}
}
