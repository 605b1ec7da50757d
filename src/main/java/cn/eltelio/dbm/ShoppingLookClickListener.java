/*
 * Closes the cart screen from the look button, the same action as the back button.
 */
package cn.eltelio.dbm;

import android.view.View;

final class ShoppingLookClickListener implements View.OnClickListener {
    private final ShoppingActivity activity;

    ShoppingLookClickListener(ShoppingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
