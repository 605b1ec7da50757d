/*
 * Binds each LotteryProduct of the paged list to a recycled row showing its image, title, total
 * count and winner fields. getView inflates the row layout only when no reusable view is passed
 * in, and caches the row's child views in a ViewHolder stored as the view's tag so later calls
 * skip the lookups. Rows whose product has no winner show placeholder marks in the three winner
 * fields.
 */
package cn.eltelio.dbm;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.eltelio.fx.R;

import cn.eltelio.app.tools.DataPool;

import unnamed.ImageLoader;
import unnamed.LotteryProduct;

/**
 * 用户中奖记录列表 适配器.
 */
public final class UserLuckyAdapter extends PagedListAdapter<LotteryProduct>{

	public UserLuckyAdapter(Context context) {
		super(context);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// A null convertView means there is no row to reuse; otherwise the tag set at inflation
		// already holds the cached child views.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.dbm_userlucky_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.totalCount = (TextView) convertView.findViewById(R.id.totalCount);
			holder.resultNumber = (TextView) convertView.findViewById(R.id.resultNumber);
			holder.luckyBuyCount = (TextView) convertView.findViewById(R.id.luckyBuyCount);
			holder.resultTime = (TextView) convertView.findViewById(R.id.resultTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		LotteryProduct item = getItem(position);
		
		// 加载图片
		if(TextUtils.isEmpty(item.imageUrl)){
			// A null or empty imageUrl loads the bundled default drawable. Otherwise the URL is
			// loaded with that drawable as placeholder. Both branches resize to the same dip80
			// square.
			ImageLoader.with(getContext()).load(R.drawable.dbm_product_default)
				.resize(DataPool.dip80, DataPool.dip80).into(holder.icon);
		}else {
			ImageLoader.with(getContext()).load(item.imageUrl)
				.placeholder(R.drawable.dbm_product_default)
				.resize(DataPool.dip80, DataPool.dip80).into(holder.icon);
		}
		
		holder.title.setText(item.getTitle());
		holder.totalCount.setText(String.valueOf(item.totalCount));
		
		// Both branches set all three winner fields, so a recycled row never keeps the previous
		// item's winner data.
		if(item.winner==null) {
			// 尚无中奖记录
			holder.resultNumber.setText("???");
			holder.luckyBuyCount.setText("???");
			holder.resultTime.setText("???");
		} else {
			// 中奖记录
			holder.resultNumber.setText(item.winner.realName);
			holder.luckyBuyCount.setText(String.valueOf(item.winner.bindCount));
			holder.resultTime.setText(item.winner.getResultTime());
		}
		
		return convertView;
	}
	
	/**
	 * Holds the row's child views, found once when the row is inflated and then reused through the
	 * view tag.
	 */
	final class ViewHolder {
		ImageView icon;
		TextView title;
		TextView totalCount;
		TextView resultNumber;
		TextView luckyBuyCount;
		TextView resultTime;
	}
}
