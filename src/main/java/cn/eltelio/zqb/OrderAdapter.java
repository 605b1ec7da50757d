package cn.eltelio.zqb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.eltelio.fx.R;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.ImageLoader;
import unnamed.OrderItem2;

/**
 * List of the user's exchange orders (ExchangeRecordView). Page 0 replaces the items, later pages
 * are appended.
 */
public final class OrderAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<OrderItem2> items = new ArrayList<OrderItem2>();

	public OrderAdapter(Context context) {
		this.context = context;
	}

	public final void setItems(OrderItem2[] orders) {
		items.clear();
		addItems(orders);
	}

	public final void addItems(OrderItem2[] orders) {
		if (orders != null) {
			items.addAll(Arrays.asList(orders));
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public OrderItem2 getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.order_item, parent, false);
		}
		OrderItem2 item = getItem(position);
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		ImageLoader.with(context).load(item.iconImage).placeholder(R.drawable.product_default).into(icon);
		((TextView) view.findViewById(R.id.name)).setText(item.productName);
		((TextView) view.findViewById(R.id.time)).setText(item.created);
		((TextView) view.findViewById(R.id.remark)).setText(item.remark);
		return view;
	}
}
