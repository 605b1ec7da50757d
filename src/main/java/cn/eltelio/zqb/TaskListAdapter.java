/*
 * Lists SignItem entries as rows with an icon, an extra-coin message and a checkbox. addItem only
 * appends, so callers must call sortItems if they want the order and notifyDataSetChanged to
 * refresh. getView stores each item's id and extra coins in the row holder, whose public fields
 * let outside code reading a row's tag learn which item it shows and reach its checkbox.
 */
package cn.eltelio.zqb;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.eltelio.fx.R;
import cn.eltelio.app.tools.DataPool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import unnamed.ImageLoader;
import unnamed.SignItem;

public final class TaskListAdapter extends BaseAdapter {

	private ArrayList<SignItem>	items	= new ArrayList<SignItem>();

	private LayoutInflater		inflater;

	private Context				context;

	public TaskListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Orders by taskNumber, highest first, e.g. 1, 3, 2 becomes 3, 2, 1; it does not refresh the
	 * list.
	 */
	public final void sortItems() {
		Collections.sort(items, new Comparator<SignItem>() {

			@Override
			public int compare(SignItem lhs, SignItem rhs) {
				if (lhs.taskNumber == rhs.taskNumber) {
					return 0;
				}
				return rhs.taskNumber - lhs.taskNumber;
			}
		});
		return;
	}

	public final void addItem(SignItem item) {
		items.add(item);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the item's own id rather than its position.
		return items.get(position).itemId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TaskViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.taskitem, null);
			viewHolder = new TaskViewHolder();

			viewHolder.icon = (ImageView) convertView.findViewById(R.id.taskIcon);
			viewHolder.addedMsg = (TextView) convertView.findViewById(R.id.taskAddedMsg);
			viewHolder.selectBox = (CheckBox) convertView.findViewById(R.id.selectCb);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (TaskViewHolder) convertView.getTag();
		}

		SignItem item = items.get(position);
		viewHolder.itemId = item.itemId;
		// taskNumber 1 gives 10 coins, 2 gives 30 and any other value 100.
		viewHolder.extraCoins = item.taskNumber == 1 ? 10 : item.taskNumber == 2 ? 30 : 100;

		// Icons are resized to a dip40 square; the default drawable stands in when there is no
		// URL.
		if (TextUtils.isEmpty(item.iconUrl)) {
			ImageLoader.with(context).load(R.drawable.default_icon).resize(DataPool.dip40, DataPool.dip40).into(viewHolder.icon);
		} else {
			ImageLoader.with(context).load(item.iconUrl).placeholder(R.drawable.default_icon).resize(DataPool.dip40, DataPool.dip40)
					.into(viewHolder.icon);
		}

		viewHolder.addedMsg.setText("额外金币  +" + viewHolder.extraCoins);
		return convertView;
	}

	public final class TaskViewHolder {

		ImageView	icon;
		TextView	addedMsg;
		public CheckBox	selectBox;
		public long		itemId;
		public int		extraCoins;
	}
}
