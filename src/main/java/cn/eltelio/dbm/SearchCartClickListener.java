/*
 * Opens the cart screen from the cart icon on the search results; the search screen is not
 * finished.
 */
package cn.eltelio.dbm;

import android.content.Intent;
import android.view.View;

final class SearchCartClickListener implements View.OnClickListener {
    private final SearchActivity activity;

    SearchCartClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.startActivity(new Intent(activity, ShoppingActivity.class));
    }
}
