/*
 * Shows one category's products in a pull-to-refresh grid, loads them from the server a page at a
 * time, and adds products to a local cart with a fly-to-cart animation. onCreate builds the screen
 * inside a FrameLayout that also hosts the animated image copies, then starts the first load
 * through refreshListener. Pulling down reloads page 0. Lifting a finger from the scroll view
 * starts a polling loop in touchListener that fetches the adapter's next page once the sign view
 * reaches the visible area, but only while hasMore is set. A cart tap is accepted only when no
 * animation is running, and the cart row is written to ShoppingDbHelper when the animation ends.
 */
package cn.eltelio.dbm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.eltelio.fx.R;
import cn.eltelio.network.ApiCallback3;
import cn.eltelio.network.ServerApi;
import cn.eltelio.app.tools.DataPool;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jauker.widget.BadgeView;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.ScreenScal;
import com.xd.sdk.utils.UIUtils;

import kf156.application.MyActivity;
import kf156.view.FullGridView;

import unnamed.CartItem;
import unnamed.DialogMessage;
import unnamed.ImageLoader;
import unnamed.PageResult;
import unnamed.ProductItem;
import unnamed.SortInfo;

public class SortListActivity extends MyActivity {

    /**
     * Marks the delayed scroll-check messages that touchListener posts to its own handler;
     * handleMessage acts only on messages whose what equals this value.
     */
    private final int scrollMessageWhat = -9983761; // 滚动检测消息标识
    PullToRefreshScrollView refreshScrollView;
    FullGridView gridView;
    ProductAdapter adapter;
    /**
     * loadMoreView is shown while more pages remain. noMoreView is hidden when each fetch starts
     * and shown once the adapter's page reaches totalPages.
     */
    View loadMoreView, noMoreView;

    /**
     * Gate for scroll-triggered loading. It is false until a response arrives, and it is set true
     * again when more pages remain, on failure, or after handleResult.
     */
    boolean hasMore;
    /**
     * Marker view whose window position is compared with the scroll view's bottom edge to decide
     * when the next page is needed.
     */
    View signView;
    boolean isRequesting;
    /**
     * 购物车按钮
     */
    private ImageView shoppingIcon;
    /**
     * Category read from the "sort" intent extra; its name is the title and its id picks the
     * products fetched. It is dereferenced with no null check, so the extra is required.
     */
    SortInfo sortInfo;
    BadgeView shoppingBadge;
    /**
     * Root of the content view. Fly-to-cart copies are added on top of the inflated layout and
     * removed when their animation ends.
     */
    FrameLayout animationContainer;

    /**
     * 默认动画结束后的目标位置
     */
    private int[] shoppingLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 is MATCH_PARENT, so the container fills the window and an overlaid copy can be placed
        // anywhere on it.
        animationContainer = new FrameLayout(this);
        animationContainer.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        LayoutInflater.from(this).inflate(R.layout.dbm_grid, animationContainer);
        setContentView(animationContainer);
        sortInfo = (SortInfo) getIntent().getSerializableExtra("sort");
        ((TextView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SortListActivity.this.finish();
            }
        });
        ((TextView) findViewById(R.id.title)).setText(sortInfo.name);
        shoppingIcon = (ImageView) findViewById(R.id.shopping);
        shoppingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SortListActivity.this, ShoppingActivity.class));
            }
        });
        // Badge on the cart icon; its count is refreshed in onResume and after each new cart row.
        shoppingBadge = DbmUtils.attachBadge(this, shoppingIcon);
        gridView = (FullGridView) findViewById(R.id.gridView);
        adapter = new ProductAdapter(this);
        adapter.setOnShoppingClickListener(addToCartListener);
        gridView.setAdapter(adapter);
        refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scrollView);
        // Only the pull-from-start gesture is enabled. Further pages are requested through
        // touchListener's scroll polling rather than a pull-up gesture.
        refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshScrollView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        refreshScrollView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
        refreshScrollView.getLoadingLayoutProxy(true, false).setReleaseLabel("释放开始刷新");
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked ProductItem is taken from the adapter through the parent. Its id and
                // a numberPeriods of -1 go to the detail screen.
                ProductItem version = (ProductItem) parent.getItemAtPosition(position);
                Intent intent = new Intent(SortListActivity.this, ProductDetailActivity.class);
                intent.putExtra("id", version.id);
                intent.putExtra("numberPeriods", -1);
                startActivity(intent);
            }
        });
        refreshScrollView.setOnRefreshListener(refreshListener);
        ((ScrollView) refreshScrollView.getRefreshableView()).setOnTouchListener(touchListener);
        loadMoreView = findViewById(R.id.loadMore);
        noMoreView = findViewById(R.id.noMore);
        signView = findViewById(R.id.sign);
        // Shows the refreshing header for the first load; each request's onFinish closes it
        // through onRefreshComplete.
        refreshScrollView.setRefreshing();
        refreshListener.onPullDownToRefresh(refreshScrollView); // PullToRefresh 2.1.1's setRefreshing does not call the listener
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The count is read again from ShoppingDbHelper on every resume, so cart changes made on
        // other screens show when the user returns here.
        shoppingBadge.b(ShoppingDbHelper.getInstance().count());
    }

    /**
     * Set on the adapter for each item's cart button. The button carries its ProductItem under tag
     * R.id.shopping and the product's ImageView under R.id.icon.
     */
    private View.OnClickListener addToCartListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // A tap made while an animation is running is dropped entirely, and that product is
            // not added.
            if (!isAnimating) {
                L.w("shoppingAnim");
                isAnimating = true;
                // The target is computed once, on the first tap after layout, and then cached.
                // Example: with the icon at (1000, 60) and dip15 = 45 px, the target is (1045,
                // 15), shifted right and up by 15dp.
                if (shoppingLocation == null) {
                    shoppingLocation = new int[2];
                    int dip15 = ScreenScal.dip2px(15f);
                    shoppingIcon.getLocationInWindow(shoppingLocation);
                    shoppingLocation[0] += dip15;
                    shoppingLocation[1] -= dip15;
                }
                ProductItem tag = (ProductItem) v.getTag(R.id.shopping);
                ImageView imageView = (ImageView) v.getTag(R.id.icon);
                final ImageView newImage = new ImageView(SortListActivity.this);
                // With no image URL the copy has no drawable but still animates.
                if (!TextUtils.isEmpty(tag.imageUrl)) {
                    ImageLoader.with(SortListActivity.this).load(tag.imageUrl).placeholder(R.drawable.dbm_product_default).resize(DataPool.dip100, DataPool.dip100).into(newImage);
                }
                //获取商品图片的坐标，作为动画的起点
                int[] startAddLocation = new int[2];
                imageView.getLocationInWindow(startAddLocation);
                // The copy takes the source image's layout width and height.
                FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                        imageView.getLayoutParams().width,
                        imageView.getLayoutParams().height
                );
                // Margins equal to the source's window coordinates place the copy over the product
                // image inside the full-window container.
                p.leftMargin = startAddLocation[0];
                p.topMargin = startAddLocation[1];
                animationContainer.addView(newImage, p);
                Animation.AnimationListener animationListener = new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The copy is removed first; setFillAfter keeps it at its final shrunken
                        // position until this point.
                        animationContainer.removeView(newImage);
                        // The tag is read again from the button when the animation ends, and the
                        // cart write uses that product.
                        ProductItem tag = (ProductItem) v.getTag(R.id.shopping);
                        // A product already in the cart gets its count increased by its buy unit and
                        // its period overwritten. Otherwise a new row is inserted. The badge is
                        // refreshed only on insert.
                        if (ShoppingDbHelper.getInstance().exists(tag.id)) {
                            CartItem existsItem = ShoppingDbHelper.getInstance().findByPid(tag.id);
                            existsItem.count += CartItem.defaultCount(tag.buyUnit);
                            existsItem.period = tag.period;
                            ShoppingDbHelper.getInstance().update(existsItem);
                        } else {
                            CartItem cartItem = new CartItem(tag);
                            ShoppingDbHelper.getInstance().insert(cartItem);
                            shoppingBadge.b(ShoppingDbHelper.getInstance().count());
                        }
                        // Cleared only after the cart write, so the next tap is accepted once this
                        // product has been stored.
                        isAnimating = false;
                    }
                };
                float fromDegrees = 1f;
                float toDegrees = 0f;
                // Shrinks from full size to zero on both axes. With no pivot given, the scale is
                // about the view's top-left corner.
                ScaleAnimation scaleAnimation = new ScaleAnimation(fromDegrees, toDegrees, fromDegrees, toDegrees);
                // The deltas run from the source to the target. Example: a start of (200, 900) and
                // a target of (1045, 15) give dx 845 and dy -885.
                TranslateAnimation translateAnimation = new TranslateAnimation(
                        0, shoppingLocation[0] - startAddLocation[0],
                        0, shoppingLocation[1] - startAddLocation[1]
                );
                //动画集合设置动画效果
                AnimationSet animationSet = new AnimationSet(true);
                // AnimationSet(true) shares this interpolator with both children, so the copy
                // speeds up as it shrinks and moves.
                animationSet.setInterpolator(new AccelerateInterpolator());
                animationSet.addAnimation(scaleAnimation);
                animationSet.addAnimation(translateAnimation);
                animationSet.setFillAfter(true);
                // The 600 ms duration set on the group applies to both the scale and the
                // translation.
                animationSet.setDuration(600);
                animationSet.setAnimationListener(animationListener);
                // startAnimation returns at once; the cart write waits for onAnimationEnd.
                newImage.startAnimation(animationSet);
                L.w("shoppingAnim over");
            }
        }
    };
    boolean isAnimating = false;
    /**
     * Attached to the inner ScrollView. On ACTION_UP it posts a check 5 ms later, and the handler
     * posts again each time the scroll offset has changed, so a fling is followed until it
     * settles.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {

        // Scroll offset seen by the previous poll; an unchanged offset ends the polling loop.
        int lastScrollY = 0;
        Handler scrollHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                super.handleMessage(msg);
                View scrollView = (View) msg.obj;
                if (msg.what == scrollMessageWhat) {
                    // Example: polls that read 400, then 520, then 520 stop posting at the third
                    // read, but that last pass still runs the load check below.
                    if (lastScrollY != scrollView.getScrollY()) {
                        lastScrollY = scrollView.getScrollY();
                        scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(scrollMessageWhat, scrollView), 5);
                    }
                    // The reused arrays receive window coordinates; index 1 is the top y.
                    signView.getLocationInWindow(headerLocation);
                    refreshScrollView.getLocationInWindow(scrollViewLocation);
                    // The next page is loaded when the sign's top is at or above the scroll view's
                    // bottom edge. Example: a top of 200 and a height of 1600 give a bottom of
                    // 1800, so a sign at 1750 loads and one at 1900 does not.
                    if (hasMore && headerLocation[1] <= scrollViewLocation[1] + refreshScrollView.getHeight()) {
                        L.w("加载更多");
                        // Cleared before the request so that later polls during the same fling
                        // start no second fetch.
                        hasMore = false;
                        noMoreView.setVisibility(View.GONE);
                        showLoading();
                        // Requests the page number the adapter reports from getPage for this
                        // category; the -1 argument is passed as it stands.
                        ServerApi.fetchDbmTypeIndex(sortInfo.id, adapter.getPage(), -1, new ApiCallback3<PageResult>(SortListActivity.this) {
                            @Override
                            public void onSuccessData(PageResult result) {
                                PageResult input = (PageResult) result;
                                // A response for page 0 replaces the list and scrolls to the top
                                // after layout. Any other page is appended. An empty first page
                                // shows a toast and leaves the current items in place.
                                if (input.currentPage == 0) {
                                    if (input.pages == null || input.pages.size() == 0) {
                                        UIUtils.showToast("暂无数据");
                                    } else {
                                        adapter.setItems(input.pages);
                                        gridView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ((ScrollView) refreshScrollView.getRefreshableView()).scrollTo(0, 0);
                                            }
                                        });
                                    }
                                } else {
                                    adapter.appendItems(input.pages);
                                }
                                // Example: with totalPages 3, a getPage of 3 ends paging and shows
                                // noMoreView, while 2 keeps hasMore set for the next scroll.
                                if (adapter.getPage() >= input.totalPages) {
                                    hasMore = false;
                                    loadMoreView.setVisibility(View.GONE);
                                    noMoreView.setVisibility(View.VISIBLE);
                                } else {
                                    hasMore = true;
                                    loadMoreView.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onFailure(HttpFailureException e) {
                                // The toast shows the status code followed by the message, and
                                // hasMore is restored so the next scroll can retry.
                                UIUtils.showToast("请求失败请重试:" + e.getStatusCode() + e.getMessage());
                                hasMore = true;
                            }

                            @Override
                            public void handleResult(DialogMessage dm) {
                                // After the base class handles the result, hasMore is restored so
                                // the next scroll can request the page again.
                                super.handleResult(dm);
                                hasMore = true;
                            }

                            @Override
                            public void onFinish() {
                                // Runs after whichever outcome occurred. It closes an open refresh
                                // header and dismisses the loading dialog that showLoading opened.
                                super.onFinish();
                                if (refreshScrollView.isRefreshing()) {
                                    refreshScrollView.onRefreshComplete();
                                }
                                isRequesting = false;
                                dismissProgressDialog();
                            }
                        });
                    }
                }
            }
        };
        int[] headerLocation = new int[2];
        int[] scrollViewLocation = new int[2];

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only the finger-up event starts polling, because a fling keeps scrolling after the
            // touch ends.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(scrollMessageWhat, v), 5);
            } else {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        break;
                    default:
                        break;
                }
            }
            // Returning false lets the ScrollView and the pull-to-refresh wrapper handle the event
            // as usual.
            return false;
        }
    };
    /**
     * Receives the pull-to-refresh callbacks. It is also called directly from onCreate for the
     * first load.
     */
    private PullToRefreshBase.OnRefreshListener2<ScrollView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            // A pull-down always requests page 0, so a response for page 0 replaces the list
            // rather than appending to it.
            noMoreView.setVisibility(View.GONE);
            showLoading();
            // The response handling matches the scroll-triggered load: items are replaced or
            // appended, and hasMore and the footer views are set from totalPages.
            ServerApi.fetchDbmTypeIndex(sortInfo.id, 0, -1, new ApiCallback3<PageResult>(SortListActivity.this) {
                @Override
                public void onSuccessData(PageResult result) {
                    PageResult input = (PageResult) result;
                    if (input.currentPage == 0) {
                        if (input.pages == null || input.pages.size() == 0) {
                            UIUtils.showToast("暂无数据");
                        } else {
                            adapter.setItems(input.pages);
                            gridView.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((ScrollView) refreshScrollView.getRefreshableView()).scrollTo(0, 0);
                                }
                            });
                        }
                    } else {
                        adapter.appendItems(input.pages);
                    }
                    // The end test is the same as the scroll-triggered one; for example, when a
                    // single page exists and getPage reaches 1, hasMore turns false.
                    if (adapter.getPage() >= input.totalPages) {
                        hasMore = false;
                        loadMoreView.setVisibility(View.GONE);
                        noMoreView.setVisibility(View.VISIBLE);
                    } else {
                        hasMore = true;
                        loadMoreView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(HttpFailureException e) {
                    UIUtils.showToast("请求失败请重试:" + e.getStatusCode() + e.getMessage());
                    hasMore = true;
                }

                @Override
                public void handleResult(DialogMessage dm) {
                    super.handleResult(dm);
                    hasMore = true;
                }

                @Override
                public void onFinish() {
                    // Closes the pull header started by the gesture or by setRefreshing in
                    // onCreate, then dismisses the loading dialog.
                    super.onFinish();
                    if (refreshScrollView.isRefreshing()) {
                        refreshScrollView.onRefreshComplete();
                    }
                    isRequesting = false;
                    dismissProgressDialog();
                }
            });
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            // Requests the adapter's next page with the same response handling as the
            // scroll-triggered load, without clearing hasMore first.
            noMoreView.setVisibility(View.GONE);
            showLoading();
            ServerApi.fetchDbmTypeIndex(sortInfo.id, adapter.getPage(), -1, new ApiCallback3<PageResult>(SortListActivity.this) {
                @Override
                public void onSuccessData(PageResult result) {
                    PageResult input = (PageResult) result;
                    if (input.currentPage == 0) {
                        if (input.pages == null || input.pages.size() == 0) {
                            UIUtils.showToast("暂无数据");
                        } else {
                            adapter.setItems(input.pages);
                            gridView.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((ScrollView) refreshScrollView.getRefreshableView()).scrollTo(0, 0);
                                }
                            });
                        }
                    } else {
                        adapter.appendItems(input.pages);
                    }
                    // Footer views and hasMore are updated exactly as in the other two requests.
                    if (adapter.getPage() >= input.totalPages) {
                        hasMore = false;
                        loadMoreView.setVisibility(View.GONE);
                        noMoreView.setVisibility(View.VISIBLE);
                    } else {
                        hasMore = true;
                        loadMoreView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(HttpFailureException e) {
                    UIUtils.showToast("请求失败请重试:" + e.getStatusCode() + e.getMessage());
                    // hasMore is restored after a failure so that scroll-triggered loading can try
                    // again.
                    hasMore = true;
                }

                @Override
                public void handleResult(DialogMessage dm) {
                    super.handleResult(dm);
                    hasMore = true;
                }

                @Override
                public void onFinish() {
                    // Shares the same cleanup as the other requests, so a header or dialog left
                    // open by any path is closed here.
                    super.onFinish();
                    if (refreshScrollView.isRefreshing()) {
                        refreshScrollView.onRefreshComplete();
                    }
                    isRequesting = false;
                    dismissProgressDialog();
                }
            });
        }
    };
}
