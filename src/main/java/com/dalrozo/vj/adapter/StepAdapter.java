/*
 * Shows a list of ItemModel titles as labels with at most one index highlighted. setSelected
 * stores the index and triggers a redraw. getView gives the matching row the blue background and
 * white text, and every other row the bar background and grey text.
 */
package com.dalrozo.vj.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrozo.vj.model.ItemModel;
import com.dalrozo.vj.utils.ResUtils;

import java.util.ArrayList;

public class StepAdapter extends BaseAdapter {
	private ArrayList<ItemModel> steps;
	private Context context;
	/**
	 * Starts at 0, so the first row is highlighted until setSelected is called; a value outside
	 * the list highlights no row.
	 */
	private int selected;

	public StepAdapter(Context context, ArrayList<ItemModel> items) {
		this.context = context;
		if (items == null) {
			steps = new ArrayList<ItemModel>();
		} else {
			steps = items;
		}

	}

	public void setSelected(int selected){
		this.selected = selected;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return steps.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, not the ItemModel at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StepViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					ResUtils.getLayoutId(context, "vj_item_xingxu"), null);
			holder = new StepViewHolder();
			holder.label = (TextView) convertView.findViewById(ResUtils.getId(context, "tv"));
			convertView.setTag(holder);
		} else {
			holder = (StepViewHolder) convertView.getTag();
		}

		ItemModel item = steps.get(position);
		holder.label.setText(item.getTitle());
		// Both branches set background and colour because a recycled label may still carry the
		// other style.
		if (selected == position) {
			holder.label.setBackgroundResource(ResUtils.getDrawableId(context,"vj_task_blue_bg"));
			holder.label.setTextColor(context.getResources().getColor(
					ResUtils.getColorId(context, "vj_white")));
		} else {
			holder.label.setBackgroundResource(ResUtils.getDrawableId(context,"vj_content_bar_bg"));
			holder.label.setTextColor(context.getResources().getColor(ResUtils.getColorId(context, "vj_textgrayno")));
		}

		return convertView;
	}

	static final class StepViewHolder {
		public TextView label;
	}

}
