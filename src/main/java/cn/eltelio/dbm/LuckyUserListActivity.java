/*
 * Shows a pull-to-refresh list of winners for one lottery, chosen by the long "id" extra, and
 * opens a product detail page when a row is tapped. Pull-down requests with start 0 and pull-up
 * requests with the adapter's page. Both share the same response handling, which replaces the rows
 * when the response's start is 0 and appends them otherwise. After each response, pulling up is
 * allowed only while the adapter's page is below the server's total. The inner adapter binds each
 * winner record into a recycled row.
 */
package cn.eltelio.dbm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.eltelio.fx.R;
import cn.eltelio.network.ApiCallback3;
import cn.eltelio.network.ServerApi;
import cn.eltelio.app.tools.DataPool;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.UIUtils;

import kf156.application.MyActivity;

import unnamed.ImageLoader;
import unnamed.LuckyItem;
import unnamed.LuckyUserPage;

public class LuckyUserListActivity extends MyActivity {

    /**
     * The lottery whose winners are listed; 0 means the extra was absent.
     */
    private long lotteryId;
    PullToRefreshListView listView;
    ItemAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.title_list_page);
        lotteryId = getIntent().getLongExtra("id", 0);
        // A missing extra reads as 0, so the activity shows a toast and finishes. The early return
        // keeps the rest of onCreate from wiring views or starting a request.
        if (lotteryId == 0) {
            UIUtils.showToast("");
            finish();
            return;
        }
        ((TextView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title)).setText("");
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        adapter = new ItemAdapter(LuckyUserListActivity.this);

        listView.setAdapter(adapter);
        // Starts with pull-down only; pull-up is switched on once a response shows more pages
        // remain.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        listView.getLoadingLayoutProxy(true, false).setPullLabel("");// 下拉刷新
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel("");
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel("释放开始刷新");

        // The pull-up labels are set even while the mode excludes pull-up, so they are in place
        // when the mode becomes BOTH.
        listView.getLoadingLayoutProxy(false, true).setPullLabel("");// 上拉加载更多
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("");
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reading the row through parent rather than through the adapter keeps the
                // position right if the list adds a header row. The product id, not the lottery
                // id, goes under the same "id" key.
                LuckyItem item = (LuckyItem) parent.getItemAtPosition(position);
                Intent intent = new Intent(LuckyUserListActivity.this, ProductDetailActivity.class);
                intent.putExtra("id", item.productId);
                startActivity(intent);
            }
        });
        listView.setOnRefreshListener(refreshListener);
        // Shows the refreshing indicator for the first load, which the next line starts.
        listView.setRefreshing();
        refreshListener.onPullDownToRefresh(listView); // PullToRefresh 2.1.1's setRefreshing does not call the listener
    }

    /**
     * Created with the instance, so it already exists when onCreate registers and calls it. The
     * two handlers differ only in the start value they send.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            ServerApi.fetchDbmGetUser(lotteryId, 0, new ApiCallback3<LuckyUserPage>(LuckyUserListActivity.this) {
                @Override
                public void onSuccessData(LuckyUserPage o) {
                    LuckyUserPage data = (LuckyUserPage) o;
                    // A start of 0 marks a first page. An empty first page only shows a toast and
                    // leaves the current rows in place, a non-empty one replaces them, and any
                    // other start appends.
                    if (data.start == 0) {
                        if (data.items == null || data.items.size() == 0) {
                            UIUtils.showToast("");
                        } else {
                            adapter.setItems(data.items);
                        }
                    } else {
                        adapter.appendItems(data.items);
                    }
                    // For example, with total 30 and getPage() at 20 the mode is BOTH and pull-up
                    // stays available; once getPage() reaches 30 the mode returns to pull-down
                    // only.
                    if (adapter.getPage() >= data.total) {
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        listView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                }

                @Override
                public void onFailure(HttpFailureException e) {
                    UIUtils.showToast(e.getStatusCode() + "" + e.getMessage());
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Runs after success or failure and stops the spinner only if it is showing,
                    // which covers both user pulls and the first programmatic load.
                    if (listView.isRefreshing()) {
                        listView.onRefreshComplete();
                    }
                }
            });
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Sends adapter.getPage() as the start. When the adapter is still empty this can be 0,
            // and the shared handler then replaces the rows instead of appending.
            ServerApi.fetchDbmGetUser(lotteryId, adapter.getPage(), new ApiCallback3<LuckyUserPage>(LuckyUserListActivity.this) {
                @Override
                public void onSuccessData(LuckyUserPage o) {
                    LuckyUserPage data = (LuckyUserPage) o;
                    if (data.start == 0) {
                        if (data.items == null || data.items.size() == 0) {
                            UIUtils.showToast("");
                        } else {
                            adapter.setItems(data.items);
                        }
                    } else {
                        adapter.appendItems(data.items);
                    }
                    if (adapter.getPage() >= data.total) {
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        listView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                }

                @Override
                public void onFailure(HttpFailureException e) {
                    UIUtils.showToast(e.getStatusCode() + "" + e.getMessage());
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (listView.isRefreshing()) {
                        listView.onRefreshComplete();
                    }
                }
            });
        }
    };


    /**
     * Builds on PagedListAdapter for setItems, appendItems and getPage, and adds only the row
     * binding.
     */
    final class ItemAdapter extends PagedListAdapter<LuckyItem> {

        public ItemAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemAdapter.ViewHolder holder;
            // A new row is inflated and its child views are cached in a holder stored as the tag,
            // so recycled rows skip the findViewById lookups.
            if (convertView == null) {
                holder = new ItemAdapter.ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.dbm_lucky_item, null);
                holder.periods = (TextView) convertView.findViewById(R.id.numberPeriods);
                holder.resultTime = (TextView) convertView.findViewById(R.id.resultTime);
                holder.avatar = (ImageView) convertView.findViewById(R.id.head);
                holder.userName = (TextView) convertView.findViewById(R.id.userName);
                holder.buyCount = (TextView) convertView.findViewById(R.id.buyCount);
                holder.luckyNumber = (TextView) convertView.findViewById(R.id.luckyNumber);
                convertView.setTag(holder);
            } else {
                holder = (ItemAdapter.ViewHolder) convertView.getTag();
            }
            LuckyItem item = (LuckyItem) getItem(position);
            holder.periods.setText(String.valueOf(item.period));
            holder.resultTime.setText(item.winner.getResultTime());
            // An empty userIdentity loads the bundled default head image. Otherwise userIdentity
            // is used as the image source with the default as placeholder. Both images are resized
            // to DataPool.dip60 on each side.
            if (TextUtils.isEmpty(item.winner.userIdentity)) {
                ImageLoader.with(getContext()).load(R.drawable.dbm_head).resize(DataPool.dip60, DataPool.dip60).into(holder.avatar);
            } else {
                ImageLoader.with(getContext()).load(item.winner.userIdentity).placeholder(R.drawable.dbm_head).resize(DataPool.dip60, DataPool.dip60).into(holder.avatar);
            }
            holder.userName.setText( item.winner.getDisplayName() );

            // Concatenating with "" makes the value a String, so setText shows it as text rather
            // than treating a number as a resource id.
            holder.buyCount.setText(item.winner.bindCount + "");
            holder.luckyNumber.setText(item.winner.realName);
            return convertView;
        }

        final class ViewHolder {
            TextView periods, resultTime, userName, buyCount, luckyNumber;
            ImageView avatar;
        }
    }


}
