/*
 * Opens the product detail screen for a tapped banner slide, passing the chosen goods to
 * ProductInfoActivity in mode 0 and starting it for a result with request code 22.
 */
package cn.eltelio.account.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.eltelio.zqb.ProductInfoActivity;

import unnamed.Goods;
import unnamed.ItemGroups;

final class BannerClickListener implements AdapterView.OnItemClickListener {

	final ExchangeLoadCallback callback;
	private final ItemGroups rs;;
	
	BannerClickListener(ExchangeLoadCallback callback, ItemGroups rs) {
		this.callback = callback;
		this.rs = rs;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    // Position indexes the same array whose images built the slides, so slide order and array
	    // order match.
	    Goods item = rs.itemList[position];
		Intent intent = new Intent(callback.homeView.activity, ProductInfoActivity.class);
		intent.putExtra("mode", 0);
		intent.putExtra("ExchangeProductItem", item);
		callback.homeView.activity.startActivityForResult(intent, 22);
	}

}
