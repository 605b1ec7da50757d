package com.valmetra.sdk.activity.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.valmetra.sdk.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdItem;
import unnamed.AdWallAdapter;

/**
 * Drop-down list of the offer wall's task types under the type button. A tap on a row goes to
 * the item click listener; touching outside dismisses it.
 */
public class TaskTypePopup extends PopupWindow {

	/**
	 * The adapter holds this same list, so addItem only needs notifyDataSetChanged to show a new
	 * row.
	 */
	private final List<AdItem> items = new ArrayList<AdItem>();
	private final AdWallAdapter adapter;
	private final ListView listView;
	private final int yOffset;

	public TaskTypePopup(Context context) {
		// The last argument makes the popup focusable, so it takes touches and Back dismisses it.
		super(LayoutInflater.from(context).inflate(R.layout.adwall_poplist, null),
				context.getResources().getDimensionPixelSize(R.dimen.popmenu_width),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View content = getContentView();
		listView = (ListView) content.findViewById(R.id.pop_menu_listview);
		adapter = new AdWallAdapter(context, items);
		listView.setAdapter(adapter);
		yOffset = context.getResources().getDimensionPixelSize(R.dimen.popmenu_yoff);
		// On older Android versions a PopupWindow needs a background before a touch outside it
		// dismisses it.
		setBackgroundDrawable(context.getResources().getDrawable(R.drawable.adwall_menubg));
		setOutsideTouchable(true);
	}

	public void addItem(AdItem item) {
		items.add(item);
		adapter.notifyDataSetChanged();
	}

	public AdItem getItem(int position) {
		// Throws IndexOutOfBoundsException for a position that has no item.
		return items.get(position);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void show(View anchor) {
		showAsDropDown(anchor, 0, yOffset);
	}
}
