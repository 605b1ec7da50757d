/*
 * Scrolls the result list's inner ScrollView back to the top; ProductListCallback posts it after
 * filling a first page.
 */
package cn.eltelio.dbm;

import android.widget.ScrollView;

final class ScrollToTopRunnable implements Runnable {
    private final ProductListCallback listener;

    ScrollToTopRunnable(ProductListCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        ((ScrollView)listener.activity.scrollView.getRefreshableView()).scrollTo(0, 0);
    }
}
