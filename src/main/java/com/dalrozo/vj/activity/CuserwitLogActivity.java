/*
 * Shows a pull-to-refresh list of withdrawal records fetched from the server. initData wires the
 * adapter and refresh listener, then starts the first request. The ApiClient callback parses the
 * response into records and posts message 1 on success or 0 otherwise. The handler hides the
 * loading dialog, hands the records to the adapter and stops the refresh animation. A pull resets
 * page to 1 and repeats the request.
 */
package com.dalrozo.vj.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrozo.vj.adapter.WitLogAdapter;
import com.dalrozo.vj.model.CashRecord;
import com.dalrozo.vj.net.ApiClient;
import com.dalrozo.vj.utils.ResUtils;
import com.dalrozo.vj.view.PullListView;
import com.dalrozo.vj.view.PullListView.OnRefreshListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CuserwitLogActivity extends BaseActivity implements OnRefreshListener {

    private PullListView listView;
    private RelativeLayout backButton;
    private WitLogAdapter adapter;

    private ArrayList<CashRecord> records;
    private TextView titleView;
    /**
     * Page number sent with each request; onRefresh sets it back to 1 and nothing else here
     * changes it.
     */
    private int page = 1;

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId(this, "vj_activity_cuserwitlog");
    }

    @Override
    public void initViews() {
        listView = (PullListView) findViewById(ResUtils.getId(this, "listview"));
        backButton = (RelativeLayout) findViewById(ResUtils.getId(this, "back"));
        titleView = (TextView) findViewById(ResUtils.getId(this, "title"));

    }

    @Override
    public void initData() {
        titleView.setText("提现记录");
        showLoading();
        listView.setSelector(new ColorDrawable(0));
        // records is still null at this point; the adapter only receives a list after a successful
        // load, through setItems.
        adapter = new WitLogAdapter(this, records);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        loadRecords();
        backButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                CuserwitLogActivity.this.finish();
            }
        });

    }

    private void loadRecords() {
        api = new ApiClient();
        api.getWithdrawRecords(this, String.valueOf(page), new ApiClient.Callback() {

            @Override
            public void onSuccess(Object data, boolean isFromCache) {
                JSONObject json = (JSONObject) data;
                final String result = json.optString("result");
                // Only a result of "1" is parsed; any other value is handled like a network
                // failure and posts message 0.
                if ("1".equals(result)) {
                    JSONArray records_json;
                    ArrayList<CashRecord> records_temp = new ArrayList<CashRecord>();
                    try {
                        records_json = json.optJSONArray("data");
                        for (int i = 0; i < records_json.length(); i++) {
                            CashRecord temp = new CashRecord();
                            temp.parseJson(records_json.optJSONObject(i));
                            records_temp.add(temp);
                        }
                    } catch (Exception e) {
                        records_temp = null;
                        e.printStackTrace();
                    }
                    records = records_temp;
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onFailure(String error, String msg) {
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Bound to the thread that created the activity, so view updates from the callback run there.
     * Every message hides the loading dialog and stops the list refresh.
     */
    Handler handler = new Handler() {
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideLoading();
            switch (msg.what) {
                case 0:
                    // Load state 2 is set only when an earlier load left an empty, non-null list;
                    // a null list leaves the state unchanged.
                    if (records != null && records.size() == 0) {
                        listView.setLoadState(2);
                    }
                    break;
                case 1:
                    adapter.setItems(records);
                    break;
                default:
                    break;
            }
            listView.stopRefresh();
        }
    };
    private ApiClient api;

    @Override
    public void onRefresh() {
        page = 1;
        loadRecords();
    }

}
