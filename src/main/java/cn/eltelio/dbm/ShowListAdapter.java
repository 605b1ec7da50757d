/*
 * Binds OrderItem entries to rows showing a head image, a user name, a time, texts and up to three
 * thumbnails. Rows are inflated once with their views held in a ViewHolder tag, and each bind
 * refills them from the item at that position. Head and thumbnail sizes are converted from dips
 * once, in the constructor.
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

import com.xd.sdk.utils.ScreenScal;

import unnamed.OrderItem;
import unnamed.ImageLoader;

public final class ShowListAdapter extends PagedListAdapter<OrderItem> {

	final class ViewHolder {
		ImageView head;
		TextView userName;
		TextView showTime;
		TextView title;
		TextView name;
		TextView text;
		ImageView img1;
		ImageView img2;
		ImageView img3;
	}
	private int headSize,thumbSize;
	public ShowListAdapter(Context context) {
		super(context);
		// dip2px converts 50 and 80 dips to pixels, used as the head and thumbnail resize targets.
		headSize = ScreenScal.dip2px(50);
		thumbSize = ScreenScal.dip2px(80);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.dbm_show_item,
					null);
			holder.head = (ImageView) convertView.findViewById(R.id.head);
			holder.userName = (TextView) convertView
					.findViewById(R.id.userName);
			holder.showTime = (TextView) convertView
					.findViewById(R.id.showTime);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
			holder.img2 = (ImageView) convertView.findViewById(R.id.img2);
			holder.img3 = (ImageView) convertView.findViewById(R.id.img3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderItem item = getItem(position);
		// The head image comes from the winner's userIdentity when present, and otherwise from the
		// default head drawable. Without a refund or winner, only the default head is loaded and
		// the userName and name views are not set.
		if (item.refund != null && item.refund.winner != null) {
			if(!TextUtils.isEmpty(item.refund.winner.userIdentity)){
			ImageLoader.with(getContext())
					.load(item.refund.winner.userIdentity).placeholder(R.drawable.head)
					.resize(headSize, headSize).into(holder.head);
			}else{
				ImageLoader.with(getContext())
						.load(R.drawable.head)
						.resize(headSize, headSize).into(holder.head);
			}
			holder.userName.setText(item.refund.winner.getDisplayName());
			holder.name.setText(item.refund.getName());
		} else {
			ImageLoader.with(getContext())
					.load(R.drawable.head).resize(headSize, headSize)
					.into(holder.head);
		}
		holder.showTime.setText(DbmUtils.formatTimestamp(item.status));
		holder.title.setText(item.payType);
		holder.text.setText(item.summary);
		// All three thumbnails are hidden first, since a recycled row may show another item's
		// images; INVISIBLE keeps their space in the layout.
		holder.img1.setVisibility(View.INVISIBLE);
		holder.img2.setVisibility(View.INVISIBLE);
		holder.img3.setVisibility(View.INVISIBLE);
		if (!TextUtils.isEmpty(item.sourceUnit)) {
			// Each comma-separated entry fills the slot at its index when it is non-empty, so
			// a.jpg,,c.jpg shows img1 and img3 only. Entries past the third are ignored, and split
			// drops trailing empty entries.
			String[] imgs = item.sourceUnit.split(",");
			if (imgs.length > 0 && !TextUtils.isEmpty(imgs[0])) {
				holder.img1.setVisibility(View.VISIBLE);
				ImageLoader.with(getContext())
						.load(imgs[0]).resize(thumbSize, thumbSize)
						.placeholder(R.drawable.dbm_product_default)
						.centerCrop().into(holder.img1);
			}
			if (imgs.length > 1 && !TextUtils.isEmpty(imgs[1])) {
				holder.img2.setVisibility(View.VISIBLE);
				ImageLoader.with(getContext())
						.load(imgs[1]).resize(thumbSize, thumbSize)
						.placeholder(R.drawable.dbm_product_default)
						.centerCrop().into(holder.img2);
			}
			if (imgs.length > 2 && !TextUtils.isEmpty(imgs[2])) {
				holder.img3.setVisibility(View.VISIBLE);
				ImageLoader.with(getContext())
						.load(imgs[2]).resize(thumbSize, thumbSize)
						.placeholder(R.drawable.dbm_product_default)
						.centerCrop().into(holder.img3);
			}
		}
		return convertView;
	}

}
