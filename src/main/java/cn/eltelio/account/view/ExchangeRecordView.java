/*
 * Shows the user's exchange orders in a pull-to-refresh list that pages through the server's order
 * list. Pulling down requests page 0 and pulling up requests pageIndex+1. Each request's
 * ExchangeRecordCallback writes the adapter, pageIndex, pageCount and the allowed pull direction
 * back into this view through its package-visible fields. The bottom bar is hidden while the view
 * exists and shown again in onDestroy.
 */
package cn.eltelio.account.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.eltelio.fx.R;
import cn.eltelio.zqb.LifecycleCallback;
import cn.eltelio.zqb.MainActivity;
import cn.eltelio.zqb.OrderAdapter;
import cn.eltelio.zqb.ProductInfoActivity;
import cn.eltelio.network.ServerApi;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import unnamed.OrderItem2;
import unnamed.ShareHelper;

public final class ExchangeRecordView extends LinearLayout implements LifecycleCallback {
    
    private MainActivity activity;
    PullToRefreshListView listView;
    OrderAdapter adapter;
    /**
     * pageIndex is the last page loaded, counted from 0, and pageCount is the server's total; only
     * the callback sets them.
     */
    int pageCount, pageIndex;
    
    public ExchangeRecordView(MainActivity activity) {
        super(activity);
        this.activity = activity;
        // Hidden here and restored only in onDestroy.
        this.activity.setBottomBarVisible(false);
        activity.getLayoutInflater().inflate(R.layout.backbtn_pull_listview, this);
        ((TextView)findViewById(R.id.titleBar_text)).setText("兑换记录");
        ((ImageButton)findViewById(R.id.titleBar_leftBtn)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ExchangeRecordView.this.activity.removeGroupView(ExchangeRecordView.this);
            }
        });
        findViewById(R.id.titleBar_rightBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.showShareDialog(ExchangeRecordView.this.activity);
            }
        });
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        // Both directions start enabled; the callback narrows this to one direction after each
        // page arrives.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // The (true,false) proxy targets the pull-down header; the callback sets the footer labels
        // when more pages exist.
        listView.getLoadingLayoutProxy(true,false).setPullLabel("下拉刷新");
        listView.getLoadingLayoutProxy(true,false).setRefreshingLabel("正在刷新");
        listView.getLoadingLayoutProxy(true,false).setReleaseLabel("释放开始刷新");
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                ServerApi.fetchShopOrders(0, new ExchangeRecordCallback(ExchangeRecordView.this, ExchangeRecordView.this.activity));
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                ServerApi.fetchShopOrders(pageIndex+1, new ExchangeRecordCallback(ExchangeRecordView.this, ExchangeRecordView.this.activity));
            }
        });
        adapter = new OrderAdapter(this.activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrderItem2 item = (OrderItem2)parent.getItemAtPosition(position);
                // An order id of 0 gets no detail screen, and the tap is ignored.
                if (item.orderId != 0) {
                    Intent intent = new Intent(ExchangeRecordView.this.activity, ProductInfoActivity.class);
                    // Mode 1 with an order id, unlike the home page, which uses mode 0 with a
                    // goods item.
                    intent.putExtra("mode", 1);
                    intent.putExtra("id", item.orderId);
                    ExchangeRecordView.this.activity.startActivity(intent);
                }
            }
        });
        // Shows the refreshing header for the first load, which is started directly below.
        listView.setRefreshing();
        // PullToRefresh 2.1.1 calls the refresh listener only after a pull, not on setRefreshing
        ServerApi.fetchShopOrders(0, new ExchangeRecordCallback(this, this.activity));
    }

    @Override
    public void onStart() { }
    
    @Override
    public void onStop() { }
    
    @Override
    public void onDestroy() {
        activity.setBottomBarVisible(true);
    }

}
