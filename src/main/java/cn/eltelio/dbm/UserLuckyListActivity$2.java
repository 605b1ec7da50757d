package cn.eltelio.dbm;

import android.view.View;

/**
 * Click handler that closes the lucky-list screen; it holds the activity only to call finish on
 * it.
 */
final class UserLuckyListActivity$2 implements View.OnClickListener {
	final UserLuckyListActivity listActivity;

	UserLuckyListActivity$2(UserLuckyListActivity userluckylistactivity) {
		listActivity = userluckylistactivity;
	}

	@Override
	public final void onClick(View view) {
		listActivity.finish();
	}
}
