/*
 * Finishes the add-to-cart flight started in SearchActivity. When the animation ends, it removes
 * the flying image and writes the tapped product into the cart database, either raising an
 * existing entry's count or inserting a new entry. It then releases the activity's animating guard
 * so another tap can start a new flight.
 */
package cn.eltelio.dbm;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import cn.eltelio.fx.R;

import unnamed.CartItem;
import unnamed.ProductItem;

final class CartAnimationListener implements Animation.AnimationListener {
    private final SearchActivity activity;
    private final ImageView flyView;
    /**
     * The tapped cart button; its R.id.shopping tag must hold the ProductItem being added.
     */
    private final View sourceView;

    CartAnimationListener(SearchActivity activity, ImageView flyView, View sourceView) {
        this.activity = activity;
        this.flyView = flyView;
        this.sourceView = sourceView;
    }

    @Override
    public void onAnimationStart(Animation arg0) {

    }

    @Override
    public void onAnimationRepeat(Animation arg0) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.rootLayout.removeView(flyView);
        ProductItem shopping = (ProductItem)sourceView.getTag(R.id.shopping);
        if (ShoppingDbHelper.getInstance()
            .exists(shopping.id)) {
            CartItem cartItem = ShoppingDbHelper.getInstance()
                .findByPid(shopping.id);
            // An existing cart entry grows by the product's buy unit and takes the
            // current title.
            cartItem.count += CartItem.defaultCount(shopping.buyUnit);
            cartItem.title = shopping.name;
            ShoppingDbHelper.getInstance()
                .update(cartItem);
        } else {
            CartItem cartItem = new CartItem(shopping);
            ShoppingDbHelper.getInstance()
                .insert(cartItem);
            // The badge is refreshed only in the insert branch, not when an existing entry is
            // updated.
            activity.cartBadge.b(ShoppingDbHelper.getInstance()
                .count());
        }

        // Cleared last, so a second tap cannot start another flight before the database write
        // above has finished.
        activity.animating = false;
    }
}
