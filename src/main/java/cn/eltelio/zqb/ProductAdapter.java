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

import unnamed.Goods;
import unnamed.ImageLoader;

/**
 * Grid of exchange goods (exchange home and ExchangeListView). Page 0 replaces the items, later
 * pages are appended.
 */
public final class ProductAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<Goods> items = new ArrayList<Goods>();

	public ProductAdapter(Context context) {
		this.context = context;
	}

	public ProductAdapter(Context context, Goods[] goods) {
		this(context);
		if (goods != null) {
			items.addAll(Arrays.asList(goods));
		}
	}

	public final void setItems(Goods[] goods) {
		items.clear();
		addItems(goods);
	}

	public final void addItems(Goods[] goods) {
		if (goods != null) {
			items.addAll(Arrays.asList(goods));
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Goods getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.exchange_product_item, parent, false);
		}
		Goods item = getItem(position);
		ImageView icon = (ImageView) view.findViewById(R.id.exchange_icon);
		ImageLoader.with(context).load(item.iconImage).placeholder(R.drawable.product_default).into(icon);
		((TextView) view.findViewById(R.id.exchange_name)).setText(item.productName);
		((TextView) view.findViewById(R.id.exchange_money)).setText(String.valueOf(item.salePrice));
		return view;
	}
}
