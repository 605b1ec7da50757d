/*
 * Opens the detail screen for a tapped goods grid cell, taking the goods from the grid's adapter
 * and sending it to ProductInfoActivity in mode 0 with request code 22, the same way as a banner
 * tap.
 */
package cn.eltelio.account.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.eltelio.zqb.ProductInfoActivity;

import unnamed.Goods;

final class ItemClickListener implements AdapterView.OnItemClickListener {

	final ExchangeLoadCallback callback;
	
	ItemClickListener(ExchangeLoadCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Goods item = (Goods)parent.getItemAtPosition(position);
		Intent intent = new Intent(callback.homeView.activity, ProductInfoActivity.class);
		intent.putExtra("mode", 0);
		intent.putExtra("ExchangeProductItem", item);
		callback.homeView.activity.startActivityForResult(intent, 22);
	}
}
