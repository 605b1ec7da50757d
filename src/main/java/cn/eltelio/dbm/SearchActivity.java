/*
 * Shows search results for the keyword passed in the "wrod" extra, as a product grid inside a
 * pull-down-refresh scroll view. A pull-down, and onCreate itself, fetches page 0. Further pages
 * come from ScrollStopTouchListener once the list bottom comes into view, and ProductListCallback
 * fills the adapter. Tapping a product's cart button flies its image to the cart icon, after which
 * CartAnimationListener stores the product. The package-private fields are shared with those
 * helper classes, and the loading and animating flags gate requests and animations across them.
 */
package cn.eltelio.dbm;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.eltelio.fx.R;
import cn.eltelio.network.ServerApi;
import cn.eltelio.app.tools.DataPool;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jauker.widget.BadgeView;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.ScreenScal;

import kf156.application.MyActivity;
import kf156.view.FullGridView;

import unnamed.ImageLoader;
import unnamed.ProductItem;

/**
 * 搜索结果
 */
public class SearchActivity extends MyActivity {
    /**
     * Wraps the inflated layout so the flying cart image can be placed on top of it with absolute
     * margins.
     */
    FrameLayout rootLayout;
    PullToRefreshScrollView scrollView;
    FullGridView gridView;
    BadgeView cartBadge;
    ProductAdapter adapter;
    private ImageView cartIcon;

    View signView;
    View loadMoreView;
    View noMoreView;

    String keyword;
    boolean refreshing;
    /**
     * True when another page may be requested; ProductListCallback sets it and ScrollPollHandler
     * clears it just before fetching.
     */
    boolean loading;
    /**
     * Allows only one cart flight at a time; set by addToCartListener and cleared in
     * CartAnimationListener.onAnimationEnd.
     */
    boolean animating = false;

    /**
     * Flight target near the cart icon in window coordinates, computed on the first tap and then
     * reused.
     */
    private int[] cartIconPosition;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootLayout = new FrameLayout(this);
        // -1 is MATCH_PARENT for both width and height.
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        LayoutInflater.from(this).inflate(R.layout.dbm_grid, rootLayout);
        setContentView(rootLayout);

        keyword = getIntent().getStringExtra("wrod");

        ((TextView)findViewById(R.id.back)).setOnClickListener(new SearchBackClickListener(this));
        ((TextView)findViewById(R.id.title)).setText("搜索结果");

        cartIcon = (ImageView)findViewById(R.id.shopping);
        cartIcon.setOnClickListener(new SearchCartClickListener(this));
        cartBadge = DbmUtils.attachBadge(this, cartIcon);

        gridView = (FullGridView)findViewById(R.id.gridView);
        adapter = new ProductAdapter(this);
        adapter.setOnShoppingClickListener(addToCartListener);
        gridView.setAdapter(adapter);

        scrollView = (PullToRefreshScrollView)findViewById(R.id.scrollView);
        // Only pull-down is enabled; later pages are requested through the scroll-stop touch
        // listener instead.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        scrollView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        scrollView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
        scrollView.getLoadingLayoutProxy(true, false).setReleaseLabel("释放开始刷新");

        gridView.setOnItemClickListener(new SearchItemClickListener(this));

        scrollView.setOnRefreshListener(refreshListener);
        ((ScrollView)scrollView.getRefreshableView()).setOnTouchListener(touchListener);

        loadMoreView = findViewById(R.id.loadMore);
        noMoreView = findViewById(R.id.noMore);
        signView = findViewById(R.id.sign);

        scrollView.setRefreshing();
        refreshListener.onPullDownToRefresh(scrollView); // PullToRefresh 2.1.1's setRefreshing does not call the listener
    }

    /** 下拉刷新监听 */
    private PullToRefreshBase.OnRefreshListener2<ScrollView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
        @Override
        public final void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            showLoading();
            noMoreView.setVisibility(View.GONE);
            // Page 0 makes ProductListCallback replace the grid contents instead of appending to
            // them.
            ServerApi.fetchDbmSearch(keyword, 0, new ProductListCallback(SearchActivity.this, SearchActivity.this));
        }

        @Override
        public final void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            showLoading();
            noMoreView.setVisibility(View.GONE);
            ServerApi.fetchDbmSearch(keyword, adapter.getPage(), new ProductListCallback(SearchActivity.this, SearchActivity.this));
        }
    };

    private View.OnClickListener addToCartListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!animating) {
                L.w("shoppingAnim");
                animating = true;

                // The target is shifted 15 dp right and 15 dp up from the icon's top-left corner.
                // For example, if dip2px gives 45 and the icon sits at (980, 60), the target is
                // (1025, 15).
                if (cartIconPosition == null) {
                    cartIconPosition = new int[2];

                    int halfPadding = ScreenScal.dip2px(15.0F);
                    cartIcon.getLocationInWindow(cartIconPosition);
                    cartIconPosition[0] += halfPadding;
                    cartIconPosition[1] -= halfPadding;
                }

                // The tapped button must carry the product under R.id.shopping and its thumbnail
                // view under R.id.icon.
                ProductItem shopping = (ProductItem)v.getTag(R.id.shopping);
                ImageView icon = (ImageView)v.getTag(R.id.icon);

                final ImageView imageView = new ImageView(SearchActivity.this);
                if (!TextUtils.isEmpty(shopping.imageUrl)) {
                    ImageLoader.with(SearchActivity.this)
                        .load(shopping.imageUrl)
                        .placeholder(R.drawable.dbm_product_default)
                        .resize(DataPool.dip100, DataPool.dip100)
                        .into(imageView);
                }

                int[] locations = new int[2];
                icon.getLocationInWindow(locations);

                // The copy takes the thumbnail's size and window position, so it starts exactly
                // over the thumbnail.
                FrameLayout.LayoutParams viewLayoutParams = new FrameLayout.LayoutParams(
                    icon.getLayoutParams().width, icon.getLayoutParams().height);
                viewLayoutParams.leftMargin = locations[0];
                viewLayoutParams.topMargin = locations[1];
                rootLayout.addView(imageView, viewLayoutParams);

                CartAnimationListener animListener = new CartAnimationListener(SearchActivity.this, imageView, v);

                // Shrinks to nothing around its top-left corner, which is the default pivot.
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f);

                // Deltas are target minus start: a thumbnail at (200, 800) flying to (1025, 15)
                // moves by (825, -785).
                TranslateAnimation translateAnimation = new TranslateAnimation(
                    0.0f, cartIconPosition[0] - locations[0], 0.0f, cartIconPosition[1] - locations[1]);

                // true makes the scale and the translation share the accelerate interpolator.
                // Fill-after keeps the final frame until onAnimationEnd removes the view.
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.setInterpolator(new AccelerateInterpolator());
                animationSet.addAnimation(scaleAnimation);
                animationSet.addAnimation(translateAnimation);
                animationSet.setFillAfter(true);
                animationSet.setDuration(600);
                animationSet.setAnimationListener(animListener);
                imageView.startAnimation(animationSet);
                L.w("shoppingAnim over");
            }
        }
    };

    /**
     * Created as a field initializer, so it already exists when onCreate attaches it to the scroll
     * view.
     */
    View.OnTouchListener touchListener = new ScrollStopTouchListener(this);

    @Override protected void onResume() {
        super.onResume();
        // Re-read on every return so cart changes made on the cart screen show in the badge.
        cartBadge.b(ShoppingDbHelper.getInstance()
            .count());
    }
}
