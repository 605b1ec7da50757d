/*
 * Shows the user's account balance breakdown as a screen inside MainActivity. The constructor
 * hides the bottom bar, inflates the layout and wires the two title-bar buttons to onClick. It
 * then shows loading and requests the figures through ServerApi.fetchUserMoney. The callback fills
 * one text row per StatsInfo field and, when entries exist, turns the income_act row into a toggle
 * over a list of entry rows. A null result, a result message or a network failure instead removes
 * the view through returnToPrevious, and the lifecycle callbacks do nothing.
 */
package cn.eltelio.account.view;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.eltelio.fx.R;
import cn.eltelio.zqb.LifecycleCallback;
import cn.eltelio.zqb.MainActivity;
import cn.eltelio.network.ApiCallback3;
import cn.eltelio.network.ServerApi;
import cn.eltelio.app.tools.UserInfo;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.ScreenScal;
import com.xd.sdk.utils.UIUtils;

import unnamed.DialogMessage;
import unnamed.ShareHelper;
import unnamed.StatsInfo;

public final class BalanceView extends LinearLayout implements View.OnClickListener, LifecycleCallback {
	/**
	 * Host activity, used to inflate rows, dismiss the progress dialog, open the share dialog and
	 * remove this view.
	 */
	MainActivity activity;

	public BalanceView(final MainActivity activity) {
		super(activity);
		this.activity = activity;
		// 禁用或启用顶部标题栏
		activity.setBottomBarVisible(false);
		// Inflated with this view as the attached root, so the findViewById calls below and in the
		// callbacks search the balance layout.
		activity.getLayoutInflater().inflate(R.layout.balance, this, true);

		ImageButton leftBtn = (ImageButton) findViewById(R.id.titleBar_leftBtn);
		leftBtn.setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.titleBar_text);
		titleView.setText("账户余额");

		ImageButton shareButton = (ImageButton) findViewById(R.id.titleBar_rightBtn);
		shareButton.setOnClickListener(this);

		activity.showLoading();
		// Each of the three callback paths below calls dismissProgressDialog, so the loading state
		// started just above ends however the request turns out.
		ServerApi.fetchUserMoney(new ApiCallback3<StatsInfo>(activity) {
			@Override
			public void onSuccessData(StatsInfo response) {
				StatsInfo statsInfo = (StatsInfo) response;
				activity.dismissProgressDialog();

				// A null body counts as a load error: the screen is removed first and the toast
				// then asks the user to retry.
				if (statsInfo == null) {
					returnToPrevious();
					UIUtils.showToast("加载数据出错，请稍候重试！");
				} else {
					// Each field goes to its own row through setIncomeText, so a value of 3 shows
					// as "+" followed by formatMoney(3) and then 金币.
					setIncomeText(R.id.income_available, statsInfo.attackSpeed);
					setIncomeText(R.id.income_total, statsInfo.timeScore);
					setIncomeText(R.id.income_task, statsInfo.tickSpeed);
					setIncomeText(R.id.income_slideLeft, statsInfo.lifeScore);
					setIncomeText(R.id.income_slideRight, statsInfo.rankScore);
					setIncomeText(R.id.income_invite, statsInfo.intelligence);
					setIncomeText(R.id.income_act, statsInfo.endurance);
					setIncomeText(R.id.income_interaction, statsInfo.itemScore);

					// With no entries the method stops here, so the income_act row gets no click
					// listener and its arrow image is not made visible.
					if (statsInfo.entries == null || statsInfo.entries.length <= 0) {
						return;
					}
					StatsInfo.StatEntry[] entries = statsInfo.entries;

					TextView actTextView = (TextView) findViewById(R.id.income_act);
					actTextView.setGravity(Gravity.LEFT);

					findViewById(R.id.income_act_img).setVisibility(VISIBLE);
					// Clicking the row toggles the detail block between VISIBLE and GONE and swaps
					// the arrow drawable to match, so the block's own visibility is the only
					// toggle state.
					findViewById(R.id.income_act_layout).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							View actInfoView = findViewById(R.id.icome_act_info);

							if (actInfoView.getVisibility() == View.VISIBLE) {
								actInfoView.setVisibility(View.GONE);
								findViewById(R.id.income_act_img).setBackgroundResource(R.drawable.act_btn_closed);
							} else {
								actInfoView.setVisibility(View.VISIBLE);
								findViewById(R.id.income_act_img).setBackgroundResource(R.drawable.act_btn_open);
							}
						}
					});
					LinearLayout actInfoLayout = (LinearLayout) findViewById(R.id.icome_act_info_Layout);
					// One LayoutParams with a 5dp bottom margin is shared by every entry row added
					// below.
					LayoutParams rparam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					rparam.bottomMargin = ScreenScal.dip2px(5);
					for (StatsInfo.StatEntry entry : entries) {
						// Inflated without a parent, so each row takes the shared params when
						// addView attaches it; the amount shows as "+" plus formatMoney of
						// entryMultiplier, with no 金币 suffix.
						LinearLayout item = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.balance_info_item, null);
						((TextView) item.findViewById(R.id.balance_item_name)).setText(entry.entryName + "");
						((TextView) item.findViewById(R.id.balance_item_money)).setText("+" + UserInfo.formatMoney(entry.entryMultiplier));
						actInfoLayout.addView(item, rparam);
					}

				}
			}

			@Override
			public void handleResult(DialogMessage dialogInfo) {
				// After the base handling of the result message, the progress dialog is dismissed
				// and the screen closes.
				super.handleResult(dialogInfo);
				activity.dismissProgressDialog();
				returnToPrevious();
			}

			private void setIncomeText(int tvId, float income) {
				((TextView) findViewById(tvId)).setText("+" + UserInfo.formatMoney(income) + "金币");
			}

			@Override
			public void onFailure(HttpFailureException e) {
				activity.dismissProgressDialog();
				// The toast carries the HTTP status code and the exception message, and then the
				// screen closes.
				UIUtils.showToast("网络错误 code=" + e.getStatusCode() + ":" + e.getMessage());
				returnToPrevious();
			}
		});
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onStop() {

	}

	/**
	 * Closes this screen by asking the activity to remove it from its view group; used by the back
	 * button and by every error path.
	 */
	final void returnToPrevious() {
		activity.removeGroupView(this);
	}

	@Override
	public void onDestroy() {
	}

	public void onClick(View view) {
		// The back button closes the screen and the share button opens the share dialog; any other
		// id is ignored.
		switch (view.getId()) {
		case R.id.titleBar_leftBtn:
			returnToPrevious();
			break;
		case R.id.titleBar_rightBtn:
			ShareHelper.showShareDialog(activity);
			break;
		default:
			break;
		}
	}
}
