package cn.eltelio.zqb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.eltelio.app.tools.UserInfo;
import cn.eltelio.dbm.PagedListAdapter;
import cn.eltelio.fx.R;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.Goods;
import unnamed.ImageLoader;

/**
 * Grid of exchange goods (exchange home and ExchangeListView). Page 0 replaces the items, later
 * pages are appended.
 */
public final class ProductAdapter extends PagedListAdapter<Goods> {

	public ProductAdapter(Context context) {
		super(context);
	}

	public ProductAdapter(Context context, Goods[] goods) {
		this(context);
		// Goes through the array overload, so a null array is handled as in setItems.
		setItems(goods);
	}

	public final void setItems(Goods[] goods) {
		// A null array is passed on as null; otherwise the fixed-size Arrays.asList view is copied
		// into a resizable ArrayList.
		setItems(goods == null ? null : new ArrayList<Goods>(Arrays.asList(goods)));
	}

	public final void addItems(Goods[] goods) {
		// Same conversion for a later page; null reaches appendItems unchanged.
		appendItems(goods == null ? null : new ArrayList<Goods>(Arrays.asList(goods)));
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Only a null view is inflated; a recycled one is refilled below.
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.exchange_product_item, parent, false);
		}
		Goods item = getItem(position);
		ImageView icon = (ImageView) view.findViewById(R.id.exchange_icon);
		ImageLoader.with(getContext()).load(item.iconImage).placeholder(R.drawable.product_default).into(icon);
		((TextView) view.findViewById(R.id.exchange_name)).setText(item.productName);
		((TextView) view.findViewById(R.id.exchange_money)).setText(UserInfo.formatMoney(item.salePrice) + "金币");
		return view;
	}
}
