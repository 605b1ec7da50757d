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

    private long lotteryId;
    PullToRefreshListView listView;
    ItemAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.title_list_page);
        lotteryId = getIntent().getLongExtra("", 0);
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
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        listView.getLoadingLayoutProxy(true, false).a("");// 下拉刷新
        listView.getLoadingLayoutProxy(true, false).b("");
        listView.getLoadingLayoutProxy(true, false).c("释放开始刷新");

        listView.getLoadingLayoutProxy(false, true).a("");// 上拉加载更多
        listView.getLoadingLayoutProxy(false, true).b("");
        listView.getLoadingLayoutProxy(false, true).c("释放开始加载");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LuckyItem item = (LuckyItem) parent.getItemAtPosition(position);
                Intent intent = new Intent(LuckyUserListActivity.this, ProductDetailActivity.class);
                intent.putExtra("", item.productId);
                startActivity(intent);
            }
        });
        listView.a(refreshListener);
        listView.r();
    }

    private PullToRefreshBase.f<ListView> refreshListener = new PullToRefreshBase.f<ListView>() {
        @Override
        public void a() {
            ServerApi.getLuckyUsers(lotteryId, 0, new ApiCallback3(LuckyUserListActivity.this) {
                @Override
                public void onData(Object o) {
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
                    if (listView.n()) {
                        listView.o();
                    }
                }
            });
        }

        @Override
        public void b() {
            ServerApi.getLuckyUsers(lotteryId, adapter.getPage(), new ApiCallback3(LuckyUserListActivity.this) {
                @Override
                public void onData(Object o) {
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
                    if (listView.n()) {
                        listView.o();
                    }
                }
            });
        }
    };


    final class ItemAdapter extends PagedListAdapter<LuckyItem> {

        public ItemAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemAdapter.ViewHolder holder;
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
            if (TextUtils.isEmpty(item.winner.avatarUrl)) {
                ImageLoader.with(getContext()).load(R.drawable.dbm_head).resize(DataPool.dip60, DataPool.dip60).into(holder.avatar);
            } else {
                ImageLoader.with(getContext()).load(item.winner.avatarUrl).placeholder(R.drawable.dbm_head).resize(DataPool.dip60, DataPool.dip60).into(holder.avatar);
            }
            holder.userName.setText( item.winner.getUserName() );

            holder.buyCount.setText(item.winner.buyCount + "");
            holder.luckyNumber.setText(item.winner.luckyNumber);
            return convertView;
        }

        final class ViewHolder {
            TextView periods, resultTime, userName, buyCount, luckyNumber;
            ImageView avatar;
        }
    }


}
