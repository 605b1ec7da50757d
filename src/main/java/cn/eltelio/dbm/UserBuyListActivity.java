/*
 * Shows the signed-in user's purchase records in three swipeable tabs: 0 for all, 1 for sales and
 * 2 for result. Each tab index is also the record type sent to the server. Each tab's
 * pull-to-refresh list and adapter are built lazily by getListForTab the first time the pager asks
 * for the page, and they are kept in fields so their data outlives the page's view. loadRecords
 * fetches one page per call and fills the tab's adapter. While the activity is resumed, the
 * interval timer drives onInterval, which ticks the countdowns of undrawn records in the visible
 * tab and reloads that tab when one reaches zero.
 */
package cn.eltelio.dbm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.eltelio.fx.R;
import cn.eltelio.network.ApiCallback3;
import cn.eltelio.network.ServerApi;
import cn.eltelio.zqb.timer.IntervalEvent;
import cn.eltelio.zqb.timer.IntervalTimerCenter;
import cn.eltelio.zqb.timer.OnInterval;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jauker.widget.BadgeView;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.UIUtils;

import java.util.ArrayList;
import java.util.Date;

import kf156.application.MyActivity;
import kf156.application.MyApplication;

import unnamed.CartItem;
import unnamed.NoticeItem;
import unnamed.RewardList;
import unnamed.RewardRecord;
import unnamed.UserInfo;

/**
 * 用户夺宝记录
 */
public class UserBuyListActivity extends MyActivity implements OnClickListener, OnInterval {

    /**
     * 购物车数量角标
     */
    private BadgeView cartBadge;

    /**
     * Tab labels and the underline bars beneath them; highlightTab keeps exactly one label red and
     * one bar visible for the selected page.
     */
    private TextView allTab, salesTab, resultTab;
    private View allBar, salesBar, resultBar;

    /**
     * Stay null until the pager first instantiates that tab; getAdapterForTab and onInterval can
     * therefore see null for a tab never shown.
     */
    private PullToRefreshListView allList;
    private UserBuyListAdapter allAdapter;
    private PullToRefreshListView salesList;
    private UserBuyListAdapter salesAdapter;
    private PullToRefreshListView resultList;
    private UserBuyListAdapter resultAdapter;
    private ViewPager pager;

    /**
     * Shared by all three lists; getItemAtPosition is used rather than the adapter directly so
     * that the list's position, which counts header views, maps to the right record.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Opens the product detail page keyed by the record's product id, not by the record
            // itself.
            RewardRecord record = (RewardRecord) parent.getItemAtPosition(position);
            Intent intent = new Intent(UserBuyListActivity.this, ProductDetailActivity.class);
            intent.putExtra("id", record.reward.productId);
            startActivity(intent);
        }
    };


    /**
     * One listener for the clickable widgets inside every row of every tab; each widget's tag
     * carries its row's RewardRecord, and the widget id picks the action.
     */
    private OnClickListener buyClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // A widget with no tag is ignored entirely.
            final RewardRecord record = (RewardRecord) v.getTag();
            L.w("onClick record=" + record);
            if (record != null) {
                switch (v.getId()) {
                    case R.id.userName:
                        openUserCenter(record.reward.winner);
                        break;
                    case R.id.shopping:
                        // An item already in the cart gets the record's buy unit added
                        // to it. A new item is inserted, and only then does the badge count
                        // change, since updating an item does not change the number of rows.
                        if (ShoppingDbHelper.getInstance().exists(record.reward.productId)) {
                            CartItem cartItem = ShoppingDbHelper.getInstance().findByPid(
                                    record.reward.productId);
                            cartItem.count += CartItem.defaultCount(record.reward.buyUnit);
                            cartItem.title = record.reward.name;
                            ShoppingDbHelper.getInstance().update(cartItem);
                        } else {
                            CartItem cartItem = new CartItem(record.reward);
                            ShoppingDbHelper.getInstance().insert(cartItem);
                            cartBadge.b(ShoppingDbHelper.getInstance().count());
                        }
                        startActivity(new Intent(UserBuyListActivity.this, ShoppingActivity.class));
                        break;
                    case R.id.buyNumber:
                        // 显示参与号码
                        showLoading();
                        // Fetches the user's entry codes for this record and shows them in a
                        // dialog; the loading indicator shown just before is dismissed in
                        // onFinish, so it closes on success and on failure alike.
                        ServerApi.fetchDbmUserCode(record.rewardId, new ApiCallback3<NoticeItem>(UserBuyListActivity.this) {

                            @Override
                            public void onSuccessData(NoticeItem obj) {
                                NoticeItem noticeItem = (NoticeItem) obj;
                                // A record with a null reward never counts as bound, which keeps
                                // getStatus from being called on null.
                                boolean isBound = record.reward != null && record.reward.getStatus() == 2;
                                UserNumbersDialog.show(
                                        UserBuyListActivity.this, noticeItem, isBound);
                            }

                            @Override
                            public void onFailure(HttpFailureException e) {
                                UIUtils.showToast("请求失败请重试:" + e.getStatusCode() + e.getMessage());
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                dismissProgressDialog();
                            }
                        });

                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Pull-down always asks for page 0 and replaces the tab's items; pull-up asks for the page the
     * adapter reports so results are appended. The sales and result listeners below differ only in
     * tab index and adapter.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> allRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // 下拉
            loadRecords(0, 0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // 上拉
            loadRecords(0, allAdapter.getPage());
        }
    };

    private PullToRefreshBase.OnRefreshListener2<ListView> salesRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // 下拉
            loadRecords(1, 0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // 上拉
            loadRecords(1, salesAdapter.getPage());
        }
    };

    private PullToRefreshBase.OnRefreshListener2<ListView> resultRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // 下拉
            loadRecords(2, 0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // 上拉
            loadRecords(2, resultAdapter.getPage());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dbm_user_buy);
        ((TextView) findViewById(R.id.back)).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 购物车
        ImageButton shopping = (ImageButton) findViewById(R.id.shopping);
        shopping.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserBuyListActivity.this, ShoppingActivity.class));
            }
        });
        // The badge is kept so onResume and the cart button in each row can refresh it after the
        // cart table changes.
        cartBadge = DbmUtils.attachBadge(this, shopping);

        allTab = (TextView) findViewById(R.id.all);
        allTab.setOnClickListener(this);
        salesTab = (TextView) findViewById(R.id.sales);
        salesTab.setOnClickListener(this);
        resultTab = (TextView) findViewById(R.id.result);
        resultTab.setOnClickListener(this);
        allBar = findViewById(R.id.allBar);
        salesBar = findViewById(R.id.salesBar);
        resultBar = findViewById(R.id.resultBar);

        pager = (ViewPager) findViewById(R.id.viewPager);
        // Setting the adapter makes the pager instantiate the first page or pages, which builds
        // their lists and starts their first loads.
        pager.setAdapter(new TabPagerAdapter());
        pager.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                highlightTab(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // The pager fires no page-selected event for the initial page, so tab 0 is highlighted by
        // hand.
        highlightTab(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cart can change in other screens, so the badge is refreshed from the database each
        // time the activity returns to the front.
        cartBadge.b(ShoppingDbHelper.getInstance().count());
        IntervalTimerCenter.getInstance().register(UserBuyListActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume so countdown ticks arrive only while this screen
        // is in front.
        IntervalTimerCenter.getInstance().unregisterListener(UserBuyListActivity.this);
    }

    /**
     * Returns the tab's list, creating it and its adapter on first request; any index other than 1
     * or 2 falls through to the all tab. Callbacks run later reuse this lookup, so they always
     * reach the cached instance.
     */
    private PullToRefreshListView getListForTab(int tab) {
        PullToRefreshListView listView = null;
        switch (tab) {
            case 1:
                if (salesList == null) {
                    salesList = createListView(salesRefreshListener, itemClickListener);
                    salesAdapter = new UserBuyListAdapter(this, MyApplication.appHelper.userId,
                            buyClickListener);
                    salesList.setAdapter(salesAdapter);
                }
                listView = salesList;
                break;
            case 2:
                if (resultList == null) {
                    resultList = createListView(resultRefreshListener, itemClickListener);
                    resultAdapter = new UserBuyListAdapter(this, MyApplication.appHelper.userId,
                            buyClickListener);
                    resultList.setAdapter(resultAdapter);
                }
                listView = resultList;
                break;
            default:
                if (allList == null) {
                    allList = createListView(allRefreshListener, itemClickListener);
                    allAdapter = new UserBuyListAdapter(this, MyApplication.appHelper.userId,
                            buyClickListener);
                    allList.setAdapter(allAdapter);
                }
                listView = allList;
                break;
        }
        return listView;
    }

    /**
     * Any position outside 0 to 2 leaves the current highlight unchanged.
     */
    final void highlightTab(int pos) {
        switch (pos) {
            case 1:
                allTab.setTextColor(0xff888888);
                salesTab.setTextColor(0xffff0000);
                resultTab.setTextColor(0xff888888);
                allBar.setVisibility(View.INVISIBLE);
                salesBar.setVisibility(View.VISIBLE);
                resultBar.setVisibility(View.INVISIBLE);
                break;
            case 2:
                allTab.setTextColor(0xff888888);
                salesTab.setTextColor(0xff888888);
                resultTab.setTextColor(0xffff0000);
                allBar.setVisibility(View.INVISIBLE);
                salesBar.setVisibility(View.INVISIBLE);
                resultBar.setVisibility(View.VISIBLE);
                break;
            case 0:
                allTab.setTextColor(0xffff0000);
                salesTab.setTextColor(0xff888888);
                resultTab.setTextColor(0xff888888);
                allBar.setVisibility(View.VISIBLE);
                salesBar.setVisibility(View.INVISIBLE);
                resultBar.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Tab clicks only move the pager; highlighting follows from onPageSelected. Any view routed
     * here other than the sales or result tab selects page 0.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sales:
                pager.setCurrentItem(1);
                break;
            case R.id.result:
                pager.setCurrentItem(2);
                break;
            default:
                pager.setCurrentItem(0);
                break;
        }
    }


    /**
     * Inflates a fresh list, wires its listeners and starts its first page-0 load at once, so a
     * tab shows data as soon as it is built.
     */
    private PullToRefreshListView createListView(PullToRefreshBase.OnRefreshListener2<ListView> refreshListener,
                                                 OnItemClickListener itemClickListener) {
        PullToRefreshListView ptrListView = (PullToRefreshListView) getLayoutInflater().inflate(
                R.layout.pull_list, null);
        ptrListView.setOnRefreshListener(refreshListener);
        // Starts with pull-up disabled; loadRecords enables it only when the server reports more
        // pages.
        ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        ptrListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        ptrListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载更多");
        ptrListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");

        ptrListView.setOnItemClickListener(itemClickListener);
        ptrListView.setOnLastItemVisibleListener(new BottomRefreshListener(ptrListView, refreshListener));
        // Puts the list into its refreshing state first, so instantiateItem sees it as refreshing
        // and skips a second load for a newly built list.
        ptrListView.setRefreshing();
        refreshListener.onPullDownToRefresh(ptrListView); // PullToRefresh 2.1.1's setRefreshing does not call the listener
        return ptrListView;
    }

    /**
     * The user is passed to the next screen as its string form under the key "user".
     */
    private void openUserCenter(UserInfo user) {
        Intent intent = new Intent(this, UserCenterActivity.class);
        intent.putExtra("user", user.toString());
        startActivity(intent);
    }

    /**
     * Three fixed pages whose views are the cached tab lists themselves, so isViewFromObject can
     * compare identity.
     */
    final class TabPagerAdapter extends PagerAdapter {
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return 3;
        }

        /**
         * Only detaches the list from the pager; the list and adapter stay in their fields, so
         * scrolled-away data is kept for when the page returns.
         */
        @Override
        public void destroyItem(View collection, int position, Object arg2) {
            ((ViewPager) collection).removeView(getListForTab(position));
        }

        /**
         * Called when the pager needs a page again, for example after swiping two tabs away and
         * back.
         */
        @Override
        public Object instantiateItem(View collection, int position) {
            PullToRefreshListView list = getListForTab(position);
            ((ViewPager) collection).addView(list);
            // A list still refreshing from createListView already has a load in flight. Only a
            // reused, idle list triggers a new page-0 load, so one page is never fetched twice at
            // once.
            boolean reload = !list.isRefreshing(); // a page made again: its first load is over
            list.setRefreshing();
            if (reload) loadRecords(position, 0); // PullToRefresh 2.1.1's setRefreshing does not call the listener
            return list;
        }
    }

    /**
     * Returns null for a tab whose list has not been built yet; index values other than 1 and 2
     * map to the all tab.
     */
    private UserBuyListAdapter getAdapterForTab(int tab) {
        switch (tab) {
            case 1:
                return salesAdapter;
            case 2:
                return resultAdapter;
            default:
                return allAdapter;
        }
    }

    /**
     * Requests one page of records for the given tab; page 0 replaces the adapter's items and any
     * other page appends to them.
     */
    private void loadRecords(final int tab, int page) {
        long userId;
        try {
            // The stored user id is text; if it cannot be parsed as a long, the screen shows a
            // toast and closes instead of sending a request.
            userId = Long.valueOf(MyApplication.appHelper.userId);
        } catch (Exception e) {
            e.printStackTrace();
            UIUtils.showToast("数据异常，建议重启挣钱吧后再试！");
            finish();
            return;
        }
        ServerApi.fetchDbmUsersRecord(userId, tab, page, new ApiCallback3<RewardList>(this) {

            @Override
            public void onSuccessData(RewardList obj) {
                RewardList rewards = (RewardList) obj;
                // The server's reported currentPage, not the page asked for, decides between
                // replacing and appending the items.
                if (rewards.currentPage == 0) {
                    // 首页
                    if (rewards.items == null || rewards.items.size() == 0) {
                        // 显示空提示
                        getListForTab(tab).setEmptyView(
                                DbmUtils.createEmptyView(UserBuyListActivity.this, "您还没有夺宝记录哦",
                                        "不妨先去夺宝试试"));
                    } else {
                        getAdapterForTab(tab).setItems(rewards.items);
                    }
                } else {
                    // 下一页
                    getAdapterForTab(tab).appendItems(rewards.items);
                }

                // Example: with totalPages 3, an adapter reporting page 1 or 2 gets BOTH so
                // pull-up works, and one reporting 3 falls back to pull-down only.
                if (getAdapterForTab(tab).getPage() >= rewards.totalPages) {
                    getListForTab(tab).setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    getListForTab(tab).setMode(PullToRefreshBase.Mode.BOTH);
                }
            }

            @Override
            public void onFailure(HttpFailureException e) {
                UIUtils.showToast("请求失败请重试:" + e.getStatusCode() + e.getMessage());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                PullToRefreshListView list = getListForTab(tab);
                // Turns a list left in pull-up-only mode back to allowing both directions once the
                // load is over.
                if (list.getMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    // 加载更多中...
                    list.setMode(PullToRefreshBase.Mode.BOTH);
                }
                // Ends the spinner on success and failure alike; the guard skips lists that are
                // not refreshing.
                if (list.isRefreshing()) {
                    list.onRefreshComplete();
                }
            }
        });
    }

    /**
     * Runs on every timer tick while resumed and only touches the currently selected tab.
     */
    @Override
    public void onInterval(IntervalEvent ev) {
        // The timer can tick before onCreate has set up the pager.
        if (pager == null) return;
        int tab = pager.getCurrentItem();
        PullToRefreshListView ptrListView = null;
        UserBuyListAdapter adapter = null;
        switch (tab) {
            case 1:
                ptrListView = salesList;
                adapter = salesAdapter;
                break;
            case 2:
                ptrListView = resultList;
                adapter = resultAdapter;
                break;
            default:
                ptrListView = allList;
                adapter = allAdapter;
                break;
        }
        boolean hasNewRound = false;
        // The pull-to-refresh wrapper holds the real ListView, which supplies header counts and
        // visible positions below.
        ListView lv = (ListView) ptrListView.getRefreshableView();
        if (adapter == null || lv == null) return;
        ArrayList<RewardRecord> items = adapter.getItems();
        if (items == null || items.size() <= 0) return;
        for (int i = 0; i < items.size(); i++) {
            RewardRecord item = items.get(i);
            // Records with a winner, or with no draw time, have no countdown to tick.
            if (item.reward.winner != null
                    || TextUtils.isEmpty(item.reward.drawTime)) {
                // 已经揭晓
                continue;
            }
            // The first time a record is seen, its end time is fixed as now plus remainMillis.
            // Later ticks subtract from that end time, so the countdown does not drift with uneven
            // tick spacing.
            if (item.reward.endTime == null) {
                item.reward.initTimer();
                item.reward.endTime = new Date(ev.now.getTime()
                        + item.reward.remainMillis);
            }
            // Records already at zero are skipped, so each finished countdown flags a reload only
            // on the tick that reaches zero.
            if (item.reward.remainMillis <= 0) continue;
            // 更新倒计时
            long millis = item.reward.endTime.getTime() - ev.now.getTime();
            // Example: a record first seen at time T with 90000 ms left gets end time T+90000; a
            // tick at T+30500 leaves 59500, and a tick at or after T+90000 clamps to 0 and flags a
            // reload.
            if (millis <= 0) {
                millis = 0;
                // 更新列表
                hasNewRound = true;
            }
            item.reward.remainMillis = millis;
            // Only rows on screen are redrawn; stored remainMillis keeps updating for all rows so
            // scrolled-in rows show current values when rebound.
            int headerCount = lv.getHeaderViewsCount();
            if (i + headerCount < lv.getFirstVisiblePosition()
                    || i + headerCount > lv.getLastVisiblePosition()) continue;
            // Maps item index to child index. Example: with 1 header and first visible position 3,
            // item 4 is list position 5 and child 2.
            View view = lv.getChildAt(headerCount + i - lv.getFirstVisiblePosition());
            TextView timeView = (TextView) view.findViewById(R.id.resultTime);
            timeView.setText(DbmUtils.formatCountdown(item.reward.remainMillis));
            timeView.postInvalidate();
        }

        // Reloading page 0 replaces the items, so finished draws come back with their server-side
        // results.
        if (hasNewRound) {
            // 有倒计时结束，刷新当前列表
            loadRecords(tab, 0);
        }
    }
}
