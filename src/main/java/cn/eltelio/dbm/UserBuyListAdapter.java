/*
 * Binds a user's RewardRecord entries to rows showing the prize and how many shares the user
 * bought, followed by either the draw result or the draw progress. Rows are inflated once and
 * their views cached in a tag-held ViewHolder. Each bind picks one of three layouts from the prize
 * status. One click listener from the caller is attached to the winner name, the view-numbers link
 * and the add-to-cart button, and the RewardRecord in each view's tag tells it which row was
 * tapped.
 */
package cn.eltelio.dbm;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.eltelio.fx.R;
import cn.eltelio.app.tools.DataPool;

import kf156.application.MyApplication;

import unnamed.RewardRecord;
import unnamed.ImageLoader;

public final class UserBuyListAdapter extends PagedListAdapter<RewardRecord> {

	final class ViewHolder {
		ImageView icon;
		TextView title;
		TextView totalCount;
		TextView buyCount;

		// -------- 已揭晓或等待揭晓的夺宝
		LinearLayout luckyLayout; // 中奖信息布局
		TextView userName; // 中奖用户的名称
		TextView resultNumber; // 中奖号码
		TextView buyNumber; // 点击查看参与号码
		TextView luckyBuyCount; // 中奖用户的参与份数
		TextView resultTime; // 揭晓时间

		// -------- 未结束的夺宝
		// 显示夺宝进度的视图
		LinearLayout productLayout;
		ProgressBar progress;// 进度条
		TextView userBuyCount;// 已参与人次
		TextView remainCount;// 剩余人数
		Button shoppingButton;// 加购按钮
	}

	/**
	 * Compared with the logged-in user's id to word the view-numbers link; it must be non-null
	 * because equals is called on it.
	 */
	private String userId;

	public UserBuyListAdapter(Context context, String userId,
			final View.OnClickListener listener) {
		super(context);
		this.clickListener = listener;
		this.userId = userId;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.dbm_userbuy_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.totalCount = (TextView) convertView
					.findViewById(R.id.totalCount);
			holder.buyCount = (TextView) convertView.findViewById(R.id.buyCount);

			holder.luckyLayout = (LinearLayout) convertView
					.findViewById(R.id.luckyLayout);
			holder.userName = (TextView) convertView
					.findViewById(R.id.userName);
			// clickListener is assigned in the constructor, before any getView call, so rows are
			// wired with the caller's listener.
			holder.userName.setOnClickListener(clickListener);
			holder.resultNumber = (TextView) convertView
					.findViewById(R.id.resultNumber);
			holder.buyNumber = (TextView) convertView.findViewById(R.id.buyNumber);
			holder.buyNumber.setOnClickListener(clickListener);
			holder.luckyBuyCount = (TextView) convertView
					.findViewById(R.id.luckyBuyCount);
			holder.resultTime = (TextView) convertView
					.findViewById(R.id.resultTime);

			holder.productLayout = (LinearLayout) convertView
					.findViewById(R.id.productLayout);
			holder.progress = (ProgressBar) convertView
					.findViewById(R.id.progress);
			holder.userBuyCount = (TextView) convertView
					.findViewById(R.id.userBuyCount);
			holder.remainCount = (TextView) convertView
					.findViewById(R.id.remainCount);
			// The link text depends only on userId, which is set once in the constructor, so it is
			// set at inflation rather than on every bind.
			if(userId.equals(MyApplication.appHelper.userId)){
				holder.buyNumber.setText("查看我的号码");
			}else{
				holder.buyNumber.setText("查看Ta的号码");
			}
			holder.shoppingButton = (Button) convertView.findViewById(R.id.shopping);
			holder.shoppingButton.setOnClickListener(clickListener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RewardRecord reward = getItem(position);
		if (TextUtils.isEmpty(reward.reward.imageUrl)) {
			ImageLoader.with(getContext()).load(R.drawable.dbm_product_default)
					.resize(DataPool.dip40, DataPool.dip40).into(holder.icon);
		} else {
			ImageLoader.with(getContext()).load(reward.reward.imageUrl)
					.placeholder(R.drawable.dbm_product_default)
					.resize(DataPool.dip40, DataPool.dip40).into(holder.icon);
		}
		holder.title.setText(reward.reward.getName());
		holder.totalCount.setText(String.valueOf(reward.reward.totalCount));
		holder.buyCount.setText(String.valueOf(reward.bindCount));

		// This tag is set on every bind, whatever the status. The winner name and cart button tags
		// are set only in their own branches, and for status 1 the name tag is null.
		holder.buyNumber.setTag(reward);
		if (reward.reward.getStatus() == 2) {// 夺宝已经结束，有中奖用户
			holder.luckyLayout.setVisibility(View.VISIBLE);
			holder.productLayout.setVisibility(View.GONE);

			holder.userName.setText(reward.reward.winner.getDisplayName());
			holder.userName.setTag(reward);
			holder.resultNumber.setText(reward.reward.winner.realName);
			holder.luckyBuyCount.setText(String.valueOf(reward.reward.winner.bindCount));
			// The color is reset here because status 1 paints the same view red and rows are
			// recycled.
			holder.resultTime.setTextColor(getContext().getResources()
					.getColor(R.color.exchange_home_text));
			holder.resultTime.setText(reward.reward.winner.getResultTime());
		} else if(reward.reward.getStatus() == 1){// 夺宝已经结束，还没有中奖用户
			holder.luckyLayout.setVisibility(View.VISIBLE);
			holder.productLayout.setVisibility(View.GONE);

			// Placeholders fill the winner fields, and the countdown goes where the result time
			// would be.
			holder.userName.setText("???");
			holder.userName.setTag(null);
			holder.resultNumber.setText("???");
			holder.luckyBuyCount.setText("???");
			holder.resultTime.setTextColor(0xFFFF0000);
			holder.resultTime
					.setText(DbmUtils.formatCountdown(reward.reward.remainMillis));
		}else{
			holder.productLayout.setVisibility(View.VISIBLE);
			holder.luckyLayout.setVisibility(View.GONE);
			// 夺宝尚未结束
			holder.progress.setMax(reward.reward.totalCount);
			holder.progress.setProgress(reward.reward.joinedCount);
			holder.userBuyCount.setText(String.valueOf(reward.reward.joinedCount));
			holder.remainCount.setText(String.valueOf(reward.reward.totalCount
					- reward.reward.joinedCount));
			holder.shoppingButton.setTag(reward);
		}
		return convertView;
	}

	private View.OnClickListener clickListener;

}
