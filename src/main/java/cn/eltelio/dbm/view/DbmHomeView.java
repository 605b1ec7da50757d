/*
 * Builds and drives a shop home screen with a balance header, a cart button with a badge, a banner
 * slider, a grid of up to four recent results and a paged product grid with sort tabs. loadHome
 * fetches the home data once, fills the header, banners and results, then calls selectTab(1),
 * which calls requestProducts for page 0. Scrolling is watched by a touch listener that polls
 * until the scroll settles, moves the sort bar between two containers and requests the next page
 * when the bottom sign appears. The boolean flags loaded, loading, refreshing, hasMore and
 * loadingMore are shared by these paths and decide which request runs and whether results replace
 * or extend the list. Tapping a product's cart control flies a copy of its image to the cart
 * button and then writes the product into the cart table.
 */
package cn.eltelio.dbm.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.eltelio.dbm.DbmUtils;
import cn.eltelio.dbm.DepositActivity;
import cn.eltelio.dbm.ProductAdapter;
import cn.eltelio.dbm.ProductDetailActivity;
import cn.eltelio.dbm.ProductListAdapter;
import cn.eltelio.dbm.ResultProductListActivity;
import cn.eltelio.dbm.ShoppingActivity;
import cn.eltelio.dbm.ShoppingDbHelper;
import cn.eltelio.dbm.SortActivity;
import cn.eltelio.dbm.UserShowListActivity;
import cn.eltelio.fx.R;
import cn.eltelio.zqb.LifecycleCallback;
import cn.eltelio.zqb.MainActivity;
import cn.eltelio.network.ApiCallback3;
import cn.eltelio.network.ServerApi;
import cn.eltelio.app.tools.DataPool;
import cn.eltelio.account.view.ExchangeListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jauker.widget.BadgeView;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.ScreenScal;
import com.xd.sdk.utils.UIUtils;

import java.util.ArrayList;

import kf156.application.MyApplication;
import kf156.view.FullGridView;
import kf156.widget.autoslide.AutoSlideView;

import unnamed.AppBanner;
import unnamed.HomeData;
import unnamed.ImageLoader;
import unnamed.ItemRef;
import unnamed.JsonParser;
import unnamed.LotteryProduct;
import unnamed.PageResult;
import unnamed.ProductItem;
import unnamed.SortInfo;
import unnamed.CartItem;
import unnamed.DialogMessage;

public final class DbmHomeView extends FrameLayout implements View.OnClickListener, LifecycleCallback {
    /**
     * The Context passed to the constructor, cast to MainActivity; every Intent and loading dialog
     * here goes through it.
     */
    MainActivity activity;
    ImageView totalDownIcon;
    ImageView totalUpIcon;
    TextView totalText;

    /**
     * Reads the cart row count and the balance text fresh on each call, so it can be called
     * whenever either may have changed without keeping any state of its own.
     */
    public final void refreshGold() {
        shoppingBadge.b(ShoppingDbHelper.getInstance().count());
        ((TextView) findViewById(R.id.gold)).setText("夺宝币：" + MyApplication.appHelper.getDbBalanceText());
    }

    private LinearLayout totalLayout;
    /**
     * Target point of the fly-to-cart animation in window coordinates; it is measured on the first
     * cart click and reused after that.
     */
    private int[] shoppingLocation;
    private ImageButton shoppingButton;
    BadgeView shoppingBadge;
    TextView progressTab;
    TextView recommendTab;
    TextView newTab;
    TextView hotTab;
    /**
     * Category filter sent with each product request; -1 means no category, and any other value
     * makes requestProducts send sortMode -1.
     */
    long selectedSortId = -1;
    AutoSlideView slideView;
    AppBanner[] products;
    SortInfo[] sorts;
    FullGridView resultGrid;
    /**
     * Holds at most the first four results given to setResults and is locked while it is rebuilt.
     */
    private ArrayList<LotteryProduct> resultItems = new ArrayList<>();
    private ProductListAdapter resultAdapter;
    FullGridView productGrid;
    ProductAdapter productAdapter;
    View loadMoreView;
    View noMoreView;
    View signView;
    LinearLayout sortLayout;
    LinearLayout topLayout;
    LinearLayout bottomLayout;
    View divider;
    PullToRefreshScrollView scrollView;
    /**
     * Gate for scroll-triggered paging: it is cleared just before a load-more request, so later
     * scroll polls can't fire a second one, and it is set again by a response that has more pages
     * or by a failure.
     */
    boolean hasMore;
    /**
     * Set by the scroll handler before requestProducts so that no loading dialog is shown for
     * paging; it is cleared again in the request's onFinish.
     */
    boolean loadingMore;
    /**
     * When true, requestProducts asks for page 0 and a response replaces the grid's items instead
     * of appending to them.
     */
    boolean refreshing;
    /**
     * Home data has been fetched; pull-to-refresh clears it so loadHome's guard lets a new fetch
     * through.
     */
    boolean loaded;
    /**
     * A home request is in flight, which blocks a second loadHome until onFinish clears it.
     */
    boolean loading;
    boolean sortPending;
    public DbmHomeView(Context context) {
        super(context);
        // The cast requires the hosting Context to be a MainActivity; any other Context throws
        // ClassCastException here.
        activity = (MainActivity) context;
        LayoutInflater.from(context).inflate(R.layout.dbm_home, this);
        TextView goldText = (TextView) findViewById(R.id.gold);
        goldText.setText("夺宝币：" + MyApplication.appHelper.getDbBalanceText());
        goldText.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View v) {
                MainActivity mainActivity = activity;
                Intent intent = new Intent(activity, DepositActivity.class);
                mainActivity.startActivity(intent);
            }
        });
        shoppingButton = (ImageButton) findViewById(R.id.shopping);
        shoppingButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                MainActivity mainActivity = activity;
                Intent intent = new Intent(activity, ShoppingActivity.class);
                mainActivity.startActivity(intent);
            }
        });
        shoppingBadge = DbmUtils.attachBadge(activity, shoppingButton);
        this.scrollView = (PullToRefreshScrollView) findViewById(R.id.scrollView);
        this.scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        this.scrollView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        this.scrollView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载更多...");
        this.scrollView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
        // A pull clears loaded first because loadHome does nothing while loaded is true.
        this.scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override // com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener
            public final void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loaded = false;
                loadHome();
            }
        });
        slideView = (AutoSlideView) findViewById(R.id.autoSlideView);
        // Banner height follows the 720:242 width-to-height ratio.
        slideView.setAspectRatio(720, 242);
        slideView.setPlaceholder(R.drawable.dbm_product_bar_default);
        findViewById(R.id.fl).setOnClickListener(this);
        findViewById(R.id.cz).setOnClickListener(this);
        findViewById(R.id.xd).setOnClickListener(this);
        findViewById(R.id.hd).setOnClickListener(this);
        findViewById(R.id.resultLayout).setOnClickListener(this);
        this.resultGrid = (FullGridView) findViewById(R.id.resultGrid);
        this.productGrid = (FullGridView) findViewById(R.id.productGrid);
        // Both grids sit inside the scroll view; making them non-focusable stops them from taking
        // focus from it.
        this.resultGrid.setFocusable(false);
        this.productGrid.setFocusable(false);
        this.resultAdapter = new ProductListAdapter(activity);
        this.resultGrid.setAdapter(this.resultAdapter);
        this.resultGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override // android.widget.AdapterView.OnItemClickListener
            public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                L.w("resultGrid onItemClick position =" + position);
                // Result cells carry a LotteryProduct, so the detail screen gets that product's id
                // and its own period number.
                LotteryProduct product = (LotteryProduct) adapterView.getItemAtPosition(position);
                Intent intent = new Intent(activity, ProductDetailActivity.class);
                intent.putExtra("id", product.productId);
                intent.putExtra("numberPeriods", product.numberPeriods);
                activity.startActivity(intent);
            }
        });
        this.productAdapter = new ProductAdapter(activity);
        this.productAdapter.setOnShoppingClickListener(this.shoppingClickListener);
        this.productGrid.setAdapter(this.productAdapter);
        this.productGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override // android.widget.AdapterView.OnItemClickListener
            public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ProductItem product = (ProductItem) adapterView.getItemAtPosition(position);
                Intent intent = new Intent(activity, ProductDetailActivity.class);
                intent.putExtra("id", product.id);
                // Plain product cells have no period, so -1 is sent, the same value the banner
                // path uses.
                intent.putExtra("numberPeriods", -1);
                activity.startActivity(intent);
            }
        });
        this.loadMoreView = findViewById(R.id.loadMore);
        this.noMoreView = findViewById(R.id.noMore);
        this.signView = findViewById(R.id.sign);
        this.sortLayout = (LinearLayout) findViewById(R.id.sortLayout);
        this.topLayout = (LinearLayout) findViewById(R.id.layout1);
        this.bottomLayout = (LinearLayout) findViewById(R.id.layout2);
        this.divider = findViewById(R.id.view);
        ((ScrollView) this.scrollView.getRefreshableView()).setOnTouchListener(this.touchListener);
        this.hotTab = (TextView) findViewById(R.id.hot);
        this.hotTab.setOnClickListener(this.tabClickListener);
        this.newTab = (TextView) findViewById(R.id.theNew);
        this.newTab.setOnClickListener(this.tabClickListener);
        this.recommendTab = (TextView) findViewById(R.id.recommend);
        this.recommendTab.setOnClickListener(this.tabClickListener);
        this.progressTab = (TextView) findViewById(R.id.progress);
        this.progressTab.setOnClickListener(this.tabClickListener);
        this.totalLayout = (LinearLayout) findViewById(R.id.totalLayout);
        this.totalLayout.setOnClickListener(this.tabClickListener);
        this.totalText = (TextView) findViewById(R.id.total);
        this.totalUpIcon = (ImageView) findViewById(R.id.totalUp);
        this.totalDownIcon = (ImageView) findViewById(R.id.totalDown);
        L.w("init finish");
    }

    @Override // android.view.ViewGroup, android.view.View
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        L.w("onAttachedToWindow");
        L.w("onAttachedToWindow finish");
    }

    @Override // android.view.ViewGroup, android.view.View
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        L.w("onDetachedFromWindow");
    }

    /**
     * Loads one page of products for the current category and sort mode. The page is 0 when
     * refreshing is set and otherwise the adapter's own page, so each call either restarts the
     * list or fetches the next page.
     */
    final void requestProducts() {
        int sortMode = this.sortMode;
        // A chosen category overrides the tab sort: the server then gets sortMode -1.
        if (this.selectedSortId != -1) {
            sortMode = -1;
        }
        this.noMoreView.setVisibility(View.GONE);
        // Paging requests show no dialog, so the grid stays usable while the next page loads.
        if (!this.loadingMore) {
            this.activity.showLoading();
        }
        ServerApi.fetchDbmTypeIndex(this.selectedSortId, this.refreshing ? 0 : this.productAdapter.getPage(), sortMode, new ApiCallback3<PageResult>(this.activity) {
            @Override
            public final void onSuccessData(PageResult result) {
                final PageResult paged = (PageResult) result;
                // Page 0 always replaces the list; an empty page 0 only shows a toast and leaves
                // the old items in place.
                if (paged.currentPage == 0) {
                    if (paged.pages == null || paged.pages.size() == 0) {
                        UIUtils.showToast("暂无数据");
                    } else {
                        productAdapter.setItems(paged.pages);
                        // Posting waits until the grid has laid out the new items, so the window
                        // positions read below are measured after the change.
                        productGrid.post(new Runnable() {
                            @Override // java.lang.Runnable
                            public final void run() {
                                // Keeps the product list in place once the sort bar is pinned at the top.
                                if (bottomLayout.getChildCount() > 0) {
                                    int[] yy2 = new int[2];
                                    int[] yy1 = new int[2];
                                    bottomLayout.getLocationInWindow(yy2);
                                    topLayout.getLocationInWindow(yy1);
                                    // If topLayout is at window y 400 and bottomLayout at y 100,
                                    // the view scrolls down by 300, which brings topLayout up to
                                    // where bottomLayout sits.
                                    int offset = yy1[1] - yy2[1];
                                    L.w("y2 = " + yy2[1]);
                                    L.w("y1 = " + yy1[1]);
                                    ((ScrollView) scrollView.getRefreshableView()).scrollBy(0, offset);
                                }
                            }
                        });
                    }
                } else if (refreshing) {
                    productAdapter.setItems(paged.pages);
                } else {
                    productAdapter.appendItems(paged.pages);
                }
                // Once the adapter's page reaches totalPages, paging stops; for example, page 3 of
                // 3 hides the load-more row and shows the no-more row. Setting refreshing here
                // makes the next request ask for page 0 again.
                if (productAdapter.getPage() >= paged.totalPages) {
                    DbmHomeView.this.refreshing = true;
                    hasMore = false;
                    loadMoreView.setVisibility(View.GONE);
                    noMoreView.setVisibility(View.VISIBLE);
                    return;
                }
                // More pages remain, so the next request appends to the list and the scroll
                // handler may trigger it.
                hasMore = true;
                refreshing = false;
                loadMoreView.setVisibility(View.VISIBLE);
            }

            @Override
            public final void onFailure(HttpFailureException e) {
                UIUtils.showToast("请求失败请重试:" + e.getStatusCode() + e.getMessage());
                hasMore = true;
            }

            @Override
            public final void handleResult(DialogMessage msg) {
                super.handleResult(msg);
                hasMore = true;
            }

            @Override
            public final void onFinish() {
                super.onFinish();
                activity.dismissProgressDialog();
                loadingMore = false;
                if (scrollView.isRefreshing()) {
                    scrollView.onRefreshComplete();
                }
            }
        });
    }
    /**
     * Lets only one flying icon run at a time; clicks made while it is set are ignored until the
     * animation ends.
     */
    boolean animating = false;
    private View.OnClickListener shoppingClickListener = new View.OnClickListener() {
        @Override // android.view.View.OnClickListener
        public final void onClick(final View view) {
            if (!animating) {
                L.w("shoppingAnim");
                animating = true;
                // The target is the cart button's window position shifted right and up by 15dp;
                // with the button at (600, 40) and 15dp as 45px it becomes (645, -5).
                if (shoppingLocation == null) {
                    shoppingLocation = new int[2];
                    int size = ScreenScal.dip2px(15.0f);
                    shoppingButton.getLocationInWindow(shoppingLocation);
                    int[] iArr = shoppingLocation;
                    iArr[0] = iArr[0] + size;
                    int[] iArr2 = shoppingLocation;
                    iArr2[1] = iArr2[1] - size;
                }
                final ProductItem product = (ProductItem) view.getTag(R.id.shopping);
                ImageView icon = (ImageView) view.getTag(R.id.icon);
                // The flying copy is added to this FrameLayout with margins set from the source
                // icon's window position and size, so it starts where the icon is shown.
                final ImageView fakeIcon = new ImageView(activity);
                if (!TextUtils.isEmpty(product.imageUrl)) {
                    ImageLoader.with(getContext()).load(product.imageUrl).placeholder(R.drawable.dbm_product_default).resize(DataPool.dip100, DataPool.dip100).into(fakeIcon);
                }
                int[] loc = new int[2];
                icon.getLocationInWindow(loc);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(icon.getLayoutParams().width, icon.getLayoutParams().height);
                layoutParams.leftMargin = loc[0];
                layoutParams.topMargin = loc[1];
                addView(fakeIcon, layoutParams);
                // Scaling from 1 to 0 about the default pivot (0,0) shrinks the copy toward its
                // top-left corner while it moves.
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f);
                // The offsets are the distance from the icon to the target; with the icon at (100,
                // 900) and the target at (645, -5) it moves by (545, -905).
                TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, shoppingLocation[0] - loc[0], 0.0f, shoppingLocation[1] - loc[1]);
                // Passing true makes both animations share the accelerating interpolator set on
                // the line below.
                AnimationSet animateSet = new AnimationSet(true);
                animateSet.setInterpolator(new AccelerateInterpolator());
                animateSet.addAnimation(scaleAnimation);
                animateSet.addAnimation(translateAnimation);
                // Fill-after keeps the copy at the shrunken end state until it is removed, so it
                // does not jump back for a frame.
                animateSet.setFillAfter(true);
                animateSet.setDuration(600L);
                animateSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override // android.view.animation.Animation.AnimationListener
                    public final void onAnimationStart(Animation a) {
                    }

                    @Override // android.view.animation.Animation.AnimationListener
                    public final void onAnimationRepeat(Animation a) {
                    }

                    @Override // android.view.animation.Animation.AnimationListener
                    public final void onAnimationEnd(Animation a) {
                        // The copy is removed before the cart write so it never stays on screen;
                        // the product is read again from the view's tag at this point.
                        removeView(fakeIcon);
                        ProductItem product2 = (ProductItem) view.getTag(R.id.shopping);
                        // An existing cart row gets its quantity raised by the product's buy unit
                        // and takes the current total (the price in yuan). Only a new row changes the row count, so
                        // the badge is refreshed only in that branch.
                        if (ShoppingDbHelper.getInstance().exists(product2.id)) {
                            CartItem item = ShoppingDbHelper.getInstance().findByPid(product2.id);
                            item.count += CartItem.defaultCount(product2.buyUnit);
                            item.totalCount = product2.totalCount;
                            ShoppingDbHelper.getInstance().update(item);
                        } else {
                            CartItem item2 = new CartItem(product2);
                            ShoppingDbHelper.getInstance().insert(item2);
                            DbmHomeView.this.shoppingBadge.b(ShoppingDbHelper.getInstance().count());
                        }
                        // Cleared only when the animation ends, so the next cart click is accepted
                        // only after the current one has finished its cart write.
                        DbmHomeView.this.animating = false;
                    }
                });
                fakeIcon.startAnimation(animateSet);
                L.w("shoppingAnim over");
            }
        }
    };
    /**
     * Sort code sent to the server. selectTab maps tab numbers onto it: 0 becomes 1, 1 and -1
     * become -1, 5 becomes 0, and 2, 3 and 4 keep their values.
     */
    int sortMode = -1;
    /**
     * The total tab toggles: while sortMode is 3 a tap selects 4, and otherwise it selects 3. For
     * example, a first tap from sortMode -1 gives 3 with the up arrow highlighted, and a second
     * tap gives 4 with the down arrow.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override // android.view.View.OnClickListener
        public final void onClick(View view) {
            switch (view.getId()) {
                case R.id.hot:
                    selectTab(5);
                    return;
                case R.id.progress:
                    selectTab(2);
                    return;
                case R.id.theNew:
                    selectTab(0);
                    return;
                case R.id.recommend:
                    selectTab(1);
                    return;
                case R.id.totalLayout:
                    if (sortMode == 3) {
                        selectTab(4);
                        return;
                    } else {
                        selectTab(3);
                        return;
                    }
                default:
                    return;
            }
        }
    };
    // After the finger lifts, polls the scroll position until it settles; pins the sort bar
    // and loads the next page once the bottom sign comes into view.
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Scroll offset recorded at the previous poll; two equal readings in a row mean the scroll
        // has stopped.
        int lastScroll = 0;
        // Message code that tags the poll messages, so the handler reacts only to its own
        // messages.
        int scrollMessage = -9983761;
        int scrollY;
        // Created without a Looper argument, so it runs on the looper of the thread that builds
        // this view.
        Handler scrollHandler = new Handler() {
            @Override // android.os.Handler
            public final void handleMessage(Message msg) {
                super.handleMessage(msg);
                View v = (View) msg.obj;
                if (msg.what == scrollMessage) {
                    // If the offset hasn't changed since the last poll the scroll has settled and
                    // polling stops; otherwise the handler posts itself again after 5 ms and
                    // records the new offset.
                    if (lastScroll == v.getScrollY()) {
                        scrollY = ((ScrollView) v).getScrollY();
                    } else {
                        scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(scrollMessage, v), 5L);
                        lastScroll = v.getScrollY();
                    }
                    // The sort bar is repositioned on every poll, so it follows a fling until the
                    // scroll settles.
                    moveSortLayout(lastScroll);
                    signView.getLocationInWindow(signLocation);
                    scrollView.getLocationInWindow(scrollLocation);
                    L.w("sign x=" + signLocation[0] + " y=" + signLocation[1]);
                    L.w("scrollView x=" + scrollLocation[0] + " y=" + scrollLocation[1] + " h=" + scrollView.getHeight());
                    // The next page loads once the sign's top edge is at or above the scroll
                    // view's bottom edge. With the scroll view at y 100 and height 1000 the limit
                    // is 1100, so a sign at 1080 triggers a load.
                    if (hasMore && signLocation[1] <= scrollLocation[1] + scrollView.getHeight()) {
                        L.w("加载更多");
                        // hasMore is cleared before the request so further polls while it is in
                        // flight do not send it again.
                        hasMore = false;
                        loadingMore = true;
                        requestProducts();
                        return;
                    } else if (!hasMore) {
                        loadMoreView.getVisibility();
                    }
                }
            }
        };
        int[] signLocation = new int[2];
        int[] scrollLocation = new int[2];

        // Moves the sort bar into bottomLayout once the scroll passes the divider's bottom, and
        // back into topLayout above it. The parent checks keep repeated calls from moving it
        // again, and it is always removed from one parent before being added to the other, because
        // a view that already has a parent can't be added elsewhere.
        final void moveSortLayout(int scrollY) {
            if (scrollY >= divider.getBottom()) {
                if (sortLayout.getParent() != bottomLayout) {
                    topLayout.removeView(sortLayout);
                    bottomLayout.addView(sortLayout);
                }
            } else if (sortLayout.getParent() != topLayout) {
                bottomLayout.removeView(sortLayout);
                topLayout.addView(sortLayout);
            }
        }

        @Override // android.view.View.OnTouchListener
        public final boolean onTouch(View v, MotionEvent event) {
            // ACTION_UP starts the settle polling because the view may keep flinging. ACTION_MOVE
            // repositions the bar live while dragging.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(this.scrollMessage, v), 5L);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                moveSortLayout(v.getScrollY());
            }
            // Returning false lets the ScrollView still handle every touch and scroll normally.
            return false;
        }
    };

    /**
     * Fetches the home data unless it is already loaded or a fetch is in flight, so repeated calls
     * send at most one request until loaded is cleared.
     */
    public final void loadHome() {
        L.w("load");
        if (!loaded && !loading) {
            this.loading = true;
            this.noMoreView.setVisibility(View.GONE);
            activity.showLoading();
            ServerApi.fetchDbmShopIndex(new ApiCallback3<HomeData>(activity) {
                @Override
                public final void onSuccessData(HomeData result) {
                    HomeData data = (HomeData) result;
                    // Set even when data is null, so only a pull-to-refresh allows another fetch
                    // after that.
                    loaded = true;
                    L.w("onSuccess");
                    if (data != null) {
                        MyApplication.appHelper.setDbBalance(data.dbBalance);
                        ((TextView) findViewById(R.id.gold)).setText("夺宝币：" + MyApplication.appHelper.getDbBalanceText());
                        MyApplication.appHelper.setDbUserId(data.dbUserId);
                        if (data.banners == null || data.banners.length <= 0) {
                            slideView.setVisibility(View.GONE);
                        } else {
                            // The banner array is kept so that a click position can be mapped back
                            // to its banner.
                            products = data.banners;
                            ArrayList<String> uris = new ArrayList<>();
                            for (AppBanner p : data.banners) {
                                uris.add(p.imageUrl);
                            }
                            slideView.setImagesWithClickListener(uris, new AdapterView.OnItemClickListener() {
                                @Override // android.widget.AdapterView.OnItemClickListener
                                public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                    AppBanner p2 = DbmHomeView.this.products[position];
                                    // Type 0 opens the product detail screen, type 1 opens
                                    // appPackage in the in-app web view, and banners of any other
                                    // type do nothing when clicked.
                                    if (p2.appType == 0) {
                                        Intent intent = new Intent(activity, ProductDetailActivity.class);
                                        intent.putExtra("id", p2.id);
                                        intent.putExtra("numberPeriods", -1);
                                        activity.startActivity(intent);
                                    } else if (p2.appType == 1) {
                                        if (TextUtils.isEmpty(p2.appPackage)) {
                                            UIUtils.showToast("任务地址出错，无法打开");
                                        } else {
                                            MainActivity mainActivity = activity;
                                            StringBuilder sb = new StringBuilder();
                                            sb.append(p2.appPackage);
                                            mainActivity.openWebView("夺宝么", sb.toString(), false);
                                        }
                                    }
                                }
                            });
                        }
                        if (data.results != null) {
                            setResults(data.results);
                            // More than one result switches the grid background to the line
                            // colour; a single result gets a white background.
                            if (data.results.size() > 1) {
                                resultGrid.setBackgroundResource(R.color.exchange_home_line);
                            } else {
                                resultGrid.setBackgroundResource(R.color.white);
                            }
                        }
                        // Runs even when results is null; the activity receives whatever the
                        // server sent.
                        activity.updateProductList(DbmHomeView.this, data.results);
                        DbmHomeView.this.sorts = data.sorts;
                        // Selecting tab 1 sets sortMode -1 and, with no category chosen, sends the
                        // first product request for page 0.
                        selectTab(1);
                        L.w("onSuccess finish");
                    }
                }

                @Override
                public final void onFinish() {
                    super.onFinish();
                    // Clearing loading here lets a later loadHome run; since loaded stays false
                    // after a failure, a pull-to-refresh can retry.
                    loading = false;
                    activity.dismissProgressDialog();
                    if (scrollView.isRefreshing()) {
                        scrollView.onRefreshComplete();
                    }
                }

                @Override
                public final void onFailure(HttpFailureException e) {
                    UIUtils.showToast("请求失败请重试:" + e.getStatusCode() + e.getMessage());
                }
            });
        }
    }

    /**
     * Highlights the chosen tab, stores the matching server sort code and sets refreshing, so the
     * next request loads page 0 and replaces the list. Case -1 clears every highlight and returns
     * early without a request; any other value reaches the request step below.
     */
    private void selectTab(int sortMode) {
        this.refreshing = true;
        switch (sortMode) {
            case -1:
                this.sortMode = -1;
                this.hotTab.setTextColor(-16777216);
                this.newTab.setTextColor(-16777216);
                this.recommendTab.setTextColor(-16777216);
                this.progressTab.setTextColor(-16777216);
                this.totalText.setTextColor(-16777216);
                this.totalUpIcon.setImageResource(R.drawable.dbm_arrow_up_normal);
                this.totalDownIcon.setImageResource(R.drawable.dbm_arrow_down_normal);
                return;
            case 0:
                this.sortMode = 1;
                this.hotTab.setTextColor(-16777216);
                this.newTab.setTextColor(-65536);
                this.recommendTab.setTextColor(-16777216);
                this.progressTab.setTextColor(-16777216);
                this.totalText.setTextColor(-16777216);
                this.totalUpIcon.setImageResource(R.drawable.dbm_arrow_up_normal);
                this.totalDownIcon.setImageResource(R.drawable.dbm_arrow_down_normal);
                break;
            case 1:
                this.sortMode = -1;
                this.hotTab.setTextColor(-16777216);
                this.newTab.setTextColor(-16777216);
                this.recommendTab.setTextColor(-65536);
                this.progressTab.setTextColor(-16777216);
                this.totalText.setTextColor(-16777216);
                this.totalUpIcon.setImageResource(R.drawable.dbm_arrow_up_normal);
                this.totalDownIcon.setImageResource(R.drawable.dbm_arrow_down_normal);
                break;
            case 2:
                this.sortMode = 2;
                this.hotTab.setTextColor(-16777216);
                this.newTab.setTextColor(-16777216);
                this.recommendTab.setTextColor(-16777216);
                this.progressTab.setTextColor(-65536);
                this.totalText.setTextColor(-16777216);
                this.totalUpIcon.setImageResource(R.drawable.dbm_arrow_up_normal);
                this.totalDownIcon.setImageResource(R.drawable.dbm_arrow_down_normal);
                break;
            case 3:
                this.sortMode = 3;
                this.hotTab.setTextColor(-16777216);
                this.newTab.setTextColor(-16777216);
                this.recommendTab.setTextColor(-16777216);
                this.progressTab.setTextColor(-16777216);
                this.totalText.setTextColor(-65536);
                this.totalUpIcon.setImageResource(R.drawable.dbm_arrow_up_pressed);
                this.totalDownIcon.setImageResource(R.drawable.dbm_arrow_down_normal);
                break;
            case 4:
                this.sortMode = 4;
                this.hotTab.setTextColor(-16777216);
                this.newTab.setTextColor(-16777216);
                this.recommendTab.setTextColor(-16777216);
                this.progressTab.setTextColor(-16777216);
                this.totalText.setTextColor(-65536);
                this.totalUpIcon.setImageResource(R.drawable.dbm_arrow_up_normal);
                this.totalDownIcon.setImageResource(R.drawable.dbm_arrow_down_pressed);
                break;
            case 5:
                this.sortMode = 0;
                this.hotTab.setTextColor(-65536);
                this.newTab.setTextColor(-16777216);
                this.recommendTab.setTextColor(-16777216);
                this.progressTab.setTextColor(-16777216);
                this.totalText.setTextColor(-16777216);
                this.totalUpIcon.setImageResource(R.drawable.dbm_arrow_up_normal);
                this.totalDownIcon.setImageResource(R.drawable.dbm_arrow_down_normal);
                break;
        }
        // With a category selected, the request is left to the category selection.
        if (this.selectedSortId != -1) {
            this.sortPending = true;
        } else {
            requestProducts();
        }
    }
    private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override // android.widget.AdapterView.OnItemSelectedListener
        public final void onItemSelected(AdapterView<?> p, View view, int position, long id) {
            TextView tv = (TextView) view;
            tv.setTextSize(14.0f);
            tv.setPadding(0, 0, 0, 0);
            tv.setGravity(Gravity.CENTER);
            tv.setBackgroundResource(R.drawable.dbm_dropdown_arrow);
            if (sorts != null) {
                SortInfo sort = sorts[position];
                if (sort != null) {
                    selectedSortId = sort.id;
                    L.w("onItemSelected:" + sort.name);
                    if (!sortPending) {
                        selectTab(-1);
                    }
                    sortPending = false;
                    requestProducts();
                }
            }
        }

        @Override // android.widget.AdapterView.OnItemSelectedListener
        public final void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Null or empty input keeps the previous results. Otherwise the list is rebuilt from the first
     * four items at most, and initTimer is called on each item kept; seven items give four
     * entries.
     */
    public final void setResults(ArrayList<LotteryProduct> items) {
        if (items != null && items.size() != 0) {
            synchronized (this.resultItems) {
                this.resultItems.clear();
                for (int i = 0; i < items.size() && i < 4; i++) {
                    items.get(i).initTimer();
                    this.resultItems.add(items.get(i));
                }
                if (this.resultAdapter != null) {
                    this.resultAdapter.setItems(this.resultItems);
                }
            }
        }
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.cz:
                Intent intent1 = new Intent(activity, DepositActivity.class);
                activity.startActivity(intent1);
                return;
            case R.id.fl:
                // Categories come from the home data; until that has loaded, a toast asks the user
                // to pull to refresh instead of opening the sort screen.
                if (this.sorts != null && this.sorts.length != 0) {
                    Intent intent = new Intent(activity, SortActivity.class);
                    // The category array is passed to the sort screen as a JSON string.
                    intent.putExtra("sort", new JsonParser().toJson(this.sorts));
                    activity.startActivity(intent);
                    return;
                }
                UIUtils.showToast("加载失败，请下拉刷新后重试");
                return;
            case R.id.resultLayout:
                activity.startActivity(new Intent(activity, ResultProductListActivity.class));
                return;
            case R.id.xd:
                Intent intent2 = new Intent(activity, UserShowListActivity.class);
                activity.startActivity(intent2);
                return;
            case R.id.hd:
                // Opens a list view inside the main activity rather than a new activity, keyed by
                // the fixed name and type set on the ItemRef.
                ItemRef ref = new ItemRef();
                ref.serialName = "夺宝币专区";
                ref.type = 9;
                activity.addGroupView(new ExchangeListView(activity, ref));
                return;
            default:
                return;
        }
    }

    /**
     * Redraws the result cells from the data the adapter already holds, without fetching anything.
     */
    public final void refreshResults() {
        if (this.resultAdapter != null) {
            this.resultAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The lifecycle callbacks do no work; requests start only from loadHome, tab changes and
     * scrolling.
     */
    @Override // cn.eltelio.zqb.LifecycleCallback
    public final void onStart() {
    }

    @Override // cn.eltelio.zqb.LifecycleCallback
    public final void onStop() {
    }

    @Override // cn.eltelio.zqb.LifecycleCallback
    public final void onDestroy() {
    }
}
