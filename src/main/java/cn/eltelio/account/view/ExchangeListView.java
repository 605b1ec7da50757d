/*
 * Builds a full-screen, paginated grid of exchangeable goods for one category and keeps it in step
 * with the server. The constructor sets up the title bar, the pull-to-refresh grid and item
 * clicks, then requests page 0 at once. Each request passes a ProductLoadCallback that fills the
 * adapter and writes currentPage, totalPages and the grid's pull mode back into this view, so
 * those fields are state shared by the two classes. Pull-down reloads page 0, pull-up asks for the
 * next page, and tapping an item opens its detail screen.
 */
package cn.eltelio.account.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.eltelio.fx.R;
import cn.eltelio.network.ServerApi;
import cn.eltelio.zqb.LifecycleCallback;
import cn.eltelio.zqb.MainActivity;
import cn.eltelio.zqb.ProductAdapter;
import cn.eltelio.zqb.ProductInfoActivity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import unnamed.Goods;
import unnamed.ItemRef;
import unnamed.ShareHelper;

public final class ExchangeListView extends LinearLayout implements
        LifecycleCallback {

    /**
     * Package-private, like adapter and the page fields, because ProductLoadCallback updates them
     * directly after each response.
     */
    PullToRefreshGridView pullGrid;
    ProductAdapter adapter;
    private MainActivity activity;
    /**
     * Set only from the server's reply in ProductLoadCallback; both hold Java's default 0 until
     * the first page arrives.
     */
    int currentPage, totalPages;
    private ItemRef category;

    public ExchangeListView(MainActivity activity, ItemRef category) {
        super(activity);
        this.activity = activity;
        this.category = category;
        // Hidden while this view is shown; onDestroy makes the bar visible again.
        this.activity.setBottomBarVisible(false);
        this.activity.getLayoutInflater().inflate(R.layout.backbtn_pull_gridview, this);
        ((TextView) findViewById(R.id.titleBar_text)).setText(category.serialName);
        ((ImageButton) findViewById(R.id.titleBar_leftBtn))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ExchangeListView.this.activity.removeGroupView(ExchangeListView.this);
                    }
                });

        findViewById(R.id.titleBar_rightBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.showShareDialog(activity);
            }
        });

        pullGrid = (PullToRefreshGridView) this.findViewById(R.id.gridView);
        // Only pull-down is allowed until a page has loaded; ProductLoadCallback then switches to
        // pull-up or turns pulling off.
        pullGrid.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullGrid.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        pullGrid.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
        pullGrid.getLoadingLayoutProxy(true, false).setReleaseLabel("释放开始刷新");

        // onPullDownToRefresh reloads page 0. onPullUpToRefresh asks
        // for the page after currentPage, e.g. page 3 when currentPage is 2.
        pullGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // 获取首页
                ServerApi.fetchShopProducts(category.type, 0, new ProductLoadCallback(ExchangeListView.this, ExchangeListView.this.activity));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // 获取下一页
                ServerApi.fetchShopProducts(category.type, currentPage + 1, new ProductLoadCallback(ExchangeListView.this, ExchangeListView.this.activity));
            }
        });
        adapter = new ProductAdapter(this.activity);
        pullGrid.setAdapter(adapter);
        pullGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Goods selectedProd = (Goods) parent
                        .getItemAtPosition(position);

                Intent intent = new Intent(ExchangeListView.this.activity, ProductInfoActivity.class);
                intent.putExtra("mode", 0);
                // The Goods object travels as an intent extra, so putExtra only accepts it as
                // Serializable or Parcelable.
                intent.putExtra("ExchangeProductItem", selectedProd);
                // The detail screen's result comes back to the activity's onActivityResult with
                // request code 22.
                ExchangeListView.this.activity.startActivityForResult(intent, 22);
            }
        });

        // 开始刷新，加载首页数据
        pullGrid.setRefreshing();
        // PullToRefresh 2.1.1 calls the refresh listener only after a pull, not on setRefreshing
        ServerApi.fetchShopProducts(category.type, 0, new ProductLoadCallback(this, this.activity));
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        activity.setBottomBarVisible(true);
    }
}
