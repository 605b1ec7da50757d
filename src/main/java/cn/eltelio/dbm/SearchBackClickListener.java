/*
 * Closes the search results screen when its back button is tapped, returning to the previous
 * screen.
 */
package cn.eltelio.dbm;

import android.view.View;

final class SearchBackClickListener implements View.OnClickListener {
    private final SearchActivity activity;

    SearchBackClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
