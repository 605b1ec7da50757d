/*
 * Binds lottery products to list rows with a small icon, a title and a status line. Rows are
 * inflated once, their views are cached in a tag-held ViewHolder, and each bind refills them.
 * Status 2 shows a congratulation line with the winner's name in blue; any other status shows the
 * product title and a red countdown.
 */
package cn.eltelio.dbm;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.eltelio.fx.R;
import cn.eltelio.app.tools.DataPool;

import unnamed.ImageLoader;
import unnamed.LotteryProduct;

public final class ProductListAdapter extends PagedListAdapter<LotteryProduct> {

	final class ViewHolder {
		ImageView icon;
		TextView title;
		TextView text;
	}

	public ProductListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.dbm_result_product_item, null, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LotteryProduct product = getItem(position);
		// The icon is resized to a dip40 square, and the default drawable is used when the URL is
		// empty.
		if (TextUtils.isEmpty(product.imageUrl)) {
			ImageLoader.with(getContext()).load(R.drawable.dbm_product_default)
					.resize(DataPool.dip40, DataPool.dip40).into(holder.icon);
		} else {
			ImageLoader.with(getContext()).load(product.imageUrl).placeholder(R.drawable.dbm_product_default)
					.resize(DataPool.dip40, DataPool.dip40).into(holder.icon);
		}
		// The text color is set in both branches because a recycled row may still carry the other
		// branch's color.
		if (product.getStatus() == 2) {
			holder.title.setText(product.getName());
			holder.text.setTextColor(getContext()
					.getResources().getColor(R.color.exchange_home_text));
			String name = product.winner.getDisplayName();
			SpannableStringBuilder ssb = new SpannableStringBuilder("恭喜" + name
					+ "获得");
			ForegroundColorSpan fcs = new ForegroundColorSpan(Color.BLUE);
			// The two-character prefix puts the name at index 2, so for a name of length 3 the
			// span covers indexes 2 to 5.
			ssb.setSpan(fcs, 2, 2 + name.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.text.setText(ssb);
		} else {
			holder.title.setText(product.getTitle());
			holder.text.setTextColor(0xFFFF0000);
			holder.text.setText(DbmUtils.formatCountdown(product.remainMillis));
		}
		return convertView;
	}
}
