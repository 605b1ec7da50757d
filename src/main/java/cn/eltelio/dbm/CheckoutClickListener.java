/*
 * Starts checkout from the cart. It copies only the checked cart items, serializes them to JSON
 * under the "shoppingList" extra for ProductBuyListActivity, then finishes the cart screen.
 */
package cn.eltelio.dbm;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import unnamed.CartItem;
import unnamed.JsonParser;

final class CheckoutClickListener implements View.OnClickListener {
    private final ShoppingActivity activity;

    CheckoutClickListener(ShoppingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // With nothing checked, the next screen is still launched, with no items in the list.
        List<CartItem> list = new ArrayList<>();
        for (CartItem item : activity.cartItems) {
            if (item.checked) {
                list.add(item);
            }
        }

        Intent intent = new Intent(activity, ProductBuyListActivity.class);
        intent.putExtra("shoppingList", new JsonParser().toJson(list));
        activity.startActivity(intent);
        activity.finish();
    }
}
