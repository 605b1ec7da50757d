/*
 * Shows Baidu native ad responses as list rows, leaving out any that are app-download ads.
 * setResponses replaces the data and refreshes the list. getView reuses the check-in task row
 * layout to bind each response's icon, title and HTML description, hides the inventory view and
 * labels the button. Every row button shares one listener, which reads the response back from the
 * button's tag, so the tag set in getView must match the row being shown.
 */
package cn.eltelio.zqb;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.eltelio.fx.R;
import cn.eltelio.app.tools.DataPool;

import com.baidu.mobad.feeds.NativeResponse;
import com.xd.sdk.utils.ScreenScal;

import java.util.ArrayList;
import java.util.List;

import unnamed.ImageLoader;

public final class AdResponseAdapter extends BaseAdapter {

	private int							smallPadding	= ScreenScal.dip2px(5.0F);
	private int							largePadding	= ScreenScal.dip2px(10.0F);

	@Override
	public Object getItem(int position) {
		return getResponse(position);
	}

	private ArrayList<NativeResponse> responses = new ArrayList<NativeResponse>();

	private Context					context;

	/**
	 * One listener serves every row: the response comes from the clicked view's tag, and a tag of
	 * any other type is ignored.
	 */
	private View.OnClickListener	clickListener	= new View.OnClickListener() {

														@Override
														public void onClick(View v) {
															Object tag = v.getTag();
															if (tag instanceof NativeResponse) {
																NativeResponse response = (NativeResponse) tag;
																response.handleClick(v);
															}
														}
													};

	public AdResponseAdapter(Context context) {
		this.context = context;

	}

	/**
	 * Replaces the contents rather than appending; items must be non-null. For example, five
	 * responses of which two are download ads yield three rows.
	 */
	public final void setResponses(List<NativeResponse> items) {
		responses.clear();
		for (NativeResponse response : items) {
			if (!response.isDownloadApp()) {
				responses.add(response);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return responses == null ? 0 : responses.size();
	}

	private NativeResponse getResponse(int position) {
		return responses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		AdViewHolder holder;
		if (convertView == null) {
			holder = new AdViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.checkin_task_item, null);
			convertView.setTag(holder);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.inventory = (TextView) convertView.findViewById(R.id.inventory);
			holder.button = (Button) convertView.findViewById(R.id.button);
			// The listener is attached only when a row is first created; a recycled row keeps it,
			// and the tag set below points it at the current response.
			holder.button.setOnClickListener(clickListener);
		} else {
			holder = (AdViewHolder) convertView.getTag();
		}
		NativeResponse response = getResponse(position);

		// Both branches resize to a dip50 square; with no icon URL the default drawable is shown,
		// otherwise it is the placeholder while the URL loads.
		if (TextUtils.isEmpty(response.getIconUrl())) {
			ImageLoader.with(context).load(R.drawable.default_icon).resize(DataPool.dip50, DataPool.dip50).into(holder.icon);
		} else {
			ImageLoader.with(context).load(response.getIconUrl()).placeholder(R.drawable.default_icon).resize(DataPool.dip50, DataPool.dip50)
					.into(holder.icon);
		}

		holder.name.setText(response.getTitle());

		// Clearing an empty description keeps a recycled row from showing the previous ad's text.
		if (!TextUtils.isEmpty(response.getDesc())) {
			holder.text.setText(Html.fromHtml(response.getDesc()));
		} else {
			holder.text.setText(null);
		}

		holder.inventory.setVisibility(View.GONE);
		holder.button.setText("查看");
		holder.button.setTag(response);

		holder.button.setBackgroundResource(R.drawable.green_shape_btn);

		return convertView;
	}

	final class AdViewHolder {

		ImageView	icon;
		TextView	name, text, inventory;
		Button		button;
	}
}
