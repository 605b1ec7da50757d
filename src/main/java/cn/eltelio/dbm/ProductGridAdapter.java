/*
 * Binds lottery products to grid cells, and each cell shows either the winner details or a
 * countdown. getView inflates a cell only once and caches its views in a ViewHolder stored as the
 * view tag. On every bind it then refills that cell from the item at the given position. Tapping
 * the winner name opens the user center for the product's winner, which the listener reads back
 * from the product stored in the name view's tag.
 */
package cn.eltelio.dbm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.eltelio.fx.R;
import cn.eltelio.app.tools.DataPool;

import unnamed.ImageLoader;
import unnamed.LotteryProduct;

/**
 * 商品列表
 * 
 */
public final class ProductGridAdapter extends PagedListAdapter<LotteryProduct> {

	final class ViewHolder {
		ImageView icon;
		TextView title;
		LinearLayout luckyLayout;
		TextView userName;
		TextView number;
		TextView buyCount;
		TextView resultTime;
		LinearLayout waitLayout;
		TextView remainTime;
	}

	public ProductGridAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only new cells are inflated and wired here; recycled cells reuse the holder from their
		// tag, so the click listener is attached once per cell.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.dbm_result_product_grid_item, null, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.luckyLayout = (LinearLayout) convertView
					.findViewById(R.id.luckyLayout);
			holder.userName = (TextView) convertView
					.findViewById(R.id.userName);
			holder.userName.setOnClickListener(clickListener);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			holder.buyCount = (TextView) convertView.findViewById(R.id.buyCount);
			holder.resultTime = (TextView) convertView
					.findViewById(R.id.resultTime);
			holder.waitLayout = (LinearLayout) convertView
					.findViewById(R.id.waitLayout);
			holder.remainTime = (TextView) convertView
					.findViewById(R.id.remainTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LotteryProduct product = getItem(position);
		// An empty or null image URL loads the default drawable directly; otherwise the default
		// shows as a placeholder while the URL loads, and both are resized to a dip100 square.
		if (TextUtils.isEmpty(product.imageUrl)) {
			ImageLoader.with(getContext()).load(R.drawable.dbm_product_default)
					.resize(DataPool.dip100, DataPool.dip100).into(holder.icon);
		} else {
			ImageLoader.with(getContext()).load(product.imageUrl)
					.placeholder(R.drawable.dbm_product_default)
					.resize(DataPool.dip100, DataPool.dip100).into(holder.icon);
		}
		holder.title.setText(product.getName());
		// Status 2 shows the winner block and hides the wait block; any other status does the
		// reverse. Both visibilities are set on every bind because the cell may be recycled from
		// the other case.
		if (product.getStatus() == 2) {
			holder.luckyLayout.setVisibility(View.VISIBLE);
			holder.waitLayout.setVisibility(View.GONE);

			String userName = product.winner.getDisplayName();
			holder.userName.setText(userName);
			// The click listener reads this tag, and it is set only in this branch.
			holder.userName.setTag(product);
			holder.number.setText(product.winner.realName);
			holder.buyCount.setText(String.valueOf(product.winner.bindCount));
			holder.resultTime.setText(DbmUtils.formatTimestamp(product.drawTime));
		} else {
			holder.luckyLayout.setVisibility(View.GONE);
			holder.waitLayout.setVisibility(View.VISIBLE);
			holder.remainTime.setText(DbmUtils.formatCountdown(product.remainMillis));
		}
		return convertView;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			LotteryProduct product = (LotteryProduct) v.getTag();
			Intent i = new Intent(getContext(), UserCenterActivity.class);
			i.putExtra("user", product.winner.toString());
			getContext().startActivity(i);
		}
	};
}
