package cn.eltelio.account.view;

import android.view.View;
import android.widget.AdapterView;

import unnamed.ItemRef;

/**
 * Opens a list view for the tapped sort entry on top of the current view.
 */
final class SortClickListener implements AdapterView.OnItemClickListener {

	final ExchangeLoadCallback callback;
	
	SortClickListener(ExchangeLoadCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item comes from the adapter, so it may be null if the server sent a null entry; such
		// an entry opens nothing.
		ItemRef sort = (ItemRef)parent.getItemAtPosition(position);
		if (sort == null) return;
		ExchangeListView listView = new ExchangeListView(callback.homeView.activity, sort);
		callback.homeView.activity.addGroupView(listView);
	}
}
