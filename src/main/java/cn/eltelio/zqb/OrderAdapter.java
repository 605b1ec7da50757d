package cn.eltelio.zqb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.eltelio.dbm.PagedListAdapter;
import cn.eltelio.fx.R;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.ImageLoader;
import unnamed.OrderItem2;

/**
 * List of the user's exchange orders (ExchangeRecordView). Page 0 replaces the items, later pages
 * are appended.
 */
public final class OrderAdapter extends PagedListAdapter<OrderItem2> {

	public OrderAdapter(Context context) {
		super(context);
	}

	public final void setItems(OrderItem2[] orders) {
		// A null array is passed on as null. Otherwise the fixed-size Arrays.asList view is copied
		// into a resizable ArrayList, detached from the caller's array.
		setItems(orders == null ? null : new ArrayList<OrderItem2>(Arrays.asList(orders)));
	}

	public final void addItems(OrderItem2[] orders) {
		// Same conversion for a later page; null reaches appendItems unchanged.
		appendItems(orders == null ? null : new ArrayList<OrderItem2>(Arrays.asList(orders)));
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row keeps its layout; attachToRoot is false because the list adds the row
		// itself.
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.order_item, parent, false);
		}
		OrderItem2 item = getItem(position);
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		ImageLoader.with(getContext()).load(item.iconImage).placeholder(R.drawable.product_default).into(icon);
		((TextView) view.findViewById(R.id.name)).setText(item.productName);
		((TextView) view.findViewById(R.id.time)).setText(item.created);
		((TextView) view.findViewById(R.id.remark)).setText(item.remark);
		return view;
	}
}
