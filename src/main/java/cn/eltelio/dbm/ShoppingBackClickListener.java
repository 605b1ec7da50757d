/*
 * Closes the cart screen when its back button is tapped, returning to the screen that opened it.
 */
package cn.eltelio.dbm;

import android.view.View;

final class ShoppingBackClickListener implements View.OnClickListener {
    private final ShoppingActivity activity;

    ShoppingBackClickListener(ShoppingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {

        activity.finish();
    }
}
