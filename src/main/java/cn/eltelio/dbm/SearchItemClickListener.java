/*
 * Opens the product detail screen for a tapped grid item, passing its product id and a
 * numberPeriods value of -1.
 */
package cn.eltelio.dbm;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import unnamed.ProductItem;

final class SearchItemClickListener implements AdapterView.OnItemClickListener {
    private final SearchActivity activity;

    SearchItemClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View v, int position, long _id) {
        // The adapter's item at the tapped position must be a ProductItem.
        ProductItem item = (ProductItem)parent.getItemAtPosition(position);
        Intent intent = new Intent(activity, ProductDetailActivity.class);
        intent.putExtra("id", item.id);
        intent.putExtra("numberPeriods", -1);
        activity.startActivity(intent);
    }
}
