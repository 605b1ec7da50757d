package cn.eltelio.dbm;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class PagedListAdapter<T> extends BaseAdapter {

	/**
	 * Pages loaded so far: clear sets 0, setItems sets 1 and appendItems adds one, so setItems
	 * followed by two appends gives 3.
	 */
	private int page;

	private ArrayList<T> items = new ArrayList<T>();

	public final Context getContext(){
		return context;
	}
	public final void clear() {
		page = 0;
		items.clear();
		notifyDataSetChanged();
	}

	public final void appendItems(ArrayList<T> newItems) {
		// The page is counted even when newItems is null, and in that case no change is notified.
		page++;
		if (newItems != null) {
			items.addAll(newItems);
			notifyDataSetChanged();
		}
	}

	public final void setItems(ArrayList<T> newItems) {
		page = 1;
		items.clear();
		if (newItems != null)
			items.addAll(newItems);
		notifyDataSetChanged();
	}

	public final ArrayList<T> getItems() {
		return this.items;
	}

	public final int getPage() {
		return this.page;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	private Context context;
	
	public PagedListAdapter(Context context) {
		this.context = context;
		
	}
	
	
}
