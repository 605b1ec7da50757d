/*
 * Shows the user's income, experience level and task records, with share, browse and download tabs
 * over one list. A stored token of "2" selects the half layout, where only the user ID and
 * experience fields are filled. Any other token uses the full layout, which adds revenue totals
 * and a withdrawal entry. Each onResume starts loadIncome and rebuilds the views from the fields
 * already held. The ApiClient callback stores the parsed data and lists, then posts to the
 * handler, which refills the views and adapter. tabIndex and popupShowing survive the layout
 * rebuild in onConfigurationChanged.
 */
package com.dalrozo.vj.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrozo.vj.adapter.IncomeAdapter;
import com.dalrozo.vj.model.IncomeData;
import com.dalrozo.vj.model.IncomeRecord;
import com.dalrozo.vj.model.InviteItem;
import com.dalrozo.vj.net.ApiClient;
import com.dalrozo.vj.utils.DecimalUtils;
import com.dalrozo.vj.utils.Logger;
import com.dalrozo.vj.utils.PrefsUtils;
import com.dalrozo.vj.utils.ResUtils;
import com.dalrozo.vj.view.ListViewForScrollView;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyincomeActivity extends BaseActivity {

    /**
     * Decides which records the adapter shows and which tab is drawn blue; setupViews reads it so
     * a rebuilt screen keeps the same tab.
     */
    private int tabIndex = 0; // 0-分享 1-浏览 2-下载

    private TextView normalRevenueView;
    private TextView totalRevenueView;
    private TextView revenueView;
    private TextView shareTab;
    private TextView browseTab;
    private TextView downloadTab;
    private ListViewForScrollView listView;
    private IncomeData incomeData;
    private IncomeAdapter adapter;
    private TextView titleView;
    private LinearLayout topLayout;
    private RelativeLayout backButton;
    private TextView levelExplainButton;

    private TextView levelView;
    private TextView expRewardView;
    private TextView expView;
    private TextView nextLevelExpView;
    private ScrollView scrollView;

    private TextView userIdView;

    /**
     * Both lists are null until the first successful load; setupViews and the handler pass them to
     * the adapter as they are.
     */
    private ArrayList<IncomeRecord> revenueRecords;
    private ArrayList<InviteItem> taskRecords;
    /**
     * While true, the back, tab and level buttons ignore clicks. Only the close button clears it,
     * and setupViews shows blurBackground again after a rebuild if it is still set.
     */
    private boolean popupShowing = false;
    private RelativeLayout closeButton;
    private RelativeLayout blurBackground;
    private TextView withdrawalButton;
    private String userId;

    /**
     * Every message ends by hiding the loading dialog. Message 0 is posted only after a successful
     * parse and first refills the views and adapter; message 1 does no other work.
     */
    Handler handler = new Handler() {
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // 填充收益、经验数据
                    if (PrefsUtils.getToken().equals("2")) {
                        fillHalfIncomeData(); // 半开放
                    } else {
                        fillIncomeData(); // 全开放
                    }

                    // 没有下载记录时隐藏下载标签
                    try {
                        // The adapter gets the current tab and both lists in either branch; only
                        // the download tab's visibility differs.
                        if (taskRecords.size() == 0) {
                            downloadTab.setVisibility(View.GONE);
                            adapter.setData(revenueRecords, tabIndex, taskRecords);
                        } else {
                            downloadTab.setVisibility(View.VISIBLE);
                            adapter.setData(revenueRecords, tabIndex, taskRecords);
                        }
                    } catch (Exception e) {
                        Logger.error("MyincomeActivity", e.getMessage());
                        downloadTab.setVisibility(View.GONE);
                        adapter.setData(revenueRecords, tabIndex, taskRecords);
                    }
                    break;
                default:
                    break;
            }
            hideLoading();
        };
    };

    private void bindViews() {
        userIdView = (TextView) findViewById(ResUtils.getId(this, "userid"));
        withdrawalButton = (TextView) findViewById(ResUtils.getId(this, "withdrawal"));
        normalRevenueView = (TextView) findViewById(ResUtils.getId(this, "total_normal_rev"));
        totalRevenueView = (TextView) findViewById(ResUtils.getId(this, "total_rev"));
        revenueView = (TextView) findViewById(ResUtils.getId(this, "rev"));
        shareTab = (TextView) findViewById(ResUtils.getId(this, "share"));
        browseTab = (TextView) findViewById(ResUtils.getId(this, "browse"));
        downloadTab = (TextView) findViewById(ResUtils.getId(this, "download"));
        listView = (ListViewForScrollView) findViewById(ResUtils.getId(this, "listview"));
        titleView = (TextView) findViewById(ResUtils.getId(this, "title"));
        topLayout = (LinearLayout) findViewById(ResUtils.getId(this, "top"));
        backButton = (RelativeLayout) findViewById(ResUtils.getId(this, "back"));
        levelExplainButton = (TextView) findViewById(ResUtils.getId(this, "level_explain"));
        levelView = (TextView) findViewById(ResUtils.getId(this, "lv"));
        expRewardView = (TextView) findViewById(ResUtils.getId(this, "exp_reward_percent"));
        expView = (TextView) findViewById(ResUtils.getId(this, "exp"));
        nextLevelExpView = (TextView) findViewById(ResUtils.getId(this, "next_lv_exp"));
        scrollView = (ScrollView) findViewById(ResUtils.getId(this, "scrollView"));
        closeButton = (RelativeLayout) findViewById(ResUtils.getId(this, "close"));
        blurBackground = (RelativeLayout) findViewById(ResUtils.getId(this, "blurbg"));
    }

    @Override
    public int getLayoutId() {
        // Called from BaseActivity.onCreate after PrefsUtils.init, so the token is available when
        // the layout is chosen.
        return PrefsUtils.getToken().equals("2") ? ResUtils.getLayoutId(MyincomeActivity.this, "vj_activity_half_myincome") : ResUtils.getLayoutId(MyincomeActivity.this, "vj_activity_myincome");
    }

    @Override
    public void initViews() {
        bindViews();
    }

    /**
     * Runs after onCreate and on every return to the screen, for example from the withdrawal or
     * level screens, so the income is requested each time. setupViews then rebuilds the adapter
     * from the data left by the previous load, and the handler refreshes it once new data is
     * posted.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadIncome();
        setupViews();
    }

    @Override
    public void initData() {
        // Only the loading dialog is shown here; the request itself starts in onResume, which
        // follows onCreate.
        showLoading();
    }

    /**
     * Fills the full layout. The two amounts are parsed as doubles and summed: normal "1.5" and
     * cyber "2.25" give 3.75, passed on as the string "3.75" for two-decimal formatting. A
     * malformed amount throws and skips the total and the user ID. The experience block has its
     * own try, so it still runs.
     */
    private void fillIncomeData() {
        if (incomeData != null) {
            if (incomeData.getRev() != null) {
                try {
                    normalRevenueView.setText(incomeData.getRev().getCyberAmount());
                    Double normal = Double.parseDouble(incomeData.getRev().getNormalAmount());
                    Double cyber = Double.parseDouble(incomeData.getRev().getCyberAmount());
                    totalRevenueView.setText(DecimalUtils.formatTwoDecimals(String.valueOf(normal + cyber)));
                    userIdView.setText("用户ID：" + userId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (incomeData.getExpData() != null) {
                try {
                    levelView.setText("Lv" + incomeData.getExpData().getLevel());
                    expRewardView.setText("增加" + incomeData.getExpData().getExpRewardPercent() + "收益奖励");
                    expView.setText(incomeData.getExpData().getExp());
                    // Levels are compared as text. At "10" the next-level hint is hidden;
                    // otherwise it shows the experience still needed.
                    if (incomeData.getExpData().getLevel().equals("10")) {
                        nextLevelExpView.setVisibility(View.GONE);
                    } else {
                        nextLevelExpView.setText("再获得" + incomeData.getExpData().getNextLvExp() + "经验可升级");
                    }
                    // Level "0" replaces the reward-percentage text set above with a fixed
                    // message, so this check has to stay after that setText.
                    if (incomeData.getExpData().getLevel().equals("0")) {// 等级为0时
                        expRewardView.setText("升级后有额外奖励");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fills the half layout with only the user ID and the experience block, using the same level
     * "10" and "0" rules as fillIncomeData. The user ID is written only when revenue data is
     * present.
     */
    private void fillHalfIncomeData() {
        // 半开放里的收益数据填充
        if (incomeData != null) {
            if (incomeData.getRev() != null) {
                try {
                    userIdView.setText("用户ID：" + userId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (incomeData.getExpData() != null) {
                try {
                    levelView.setText("Lv" + incomeData.getExpData().getLevel());
                    expRewardView.setText("增加" + incomeData.getExpData().getExpRewardPercent() + "收益奖励");
                    expView.setText(incomeData.getExpData().getExp());
                    if (incomeData.getExpData().getLevel().equals("10")) {
                        nextLevelExpView.setVisibility(View.GONE);
                    } else {
                        nextLevelExpView.setText("再获得" + incomeData.getExpData().getNextLvExp() + "经验可升级");
                    }
                    if (incomeData.getExpData().getLevel().equals("0")) {// 等级为0时
                        expRewardView.setText("升级后有额外奖励");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private void setupViews() {
        // Scrolls back to the top each time the views are rebuilt.
        scrollView.smoothScrollTo(0, 0);
        titleView.setText("任务记录");
        // The withdrawal listener is attached only for the full layout; the half layout is filled
        // without it.
        if (PrefsUtils.getToken().equals("2")) {
            fillHalfIncomeData(); // 半开放
        } else {
            fillIncomeData(); // 全开放
            // 提现入口
            withdrawalButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyincomeActivity.this,WithDrawalActivity.class);
                    startActivity(intent);
                }
            });
        }
        // A new adapter is built on every call because onConfigurationChanged replaces listView;
        // it starts from the current lists and tabIndex.
        adapter = new IncomeAdapter(this, revenueRecords, tabIndex, taskRecords);
        listView.setSelector(new ColorDrawable(0));
        listView.setAdapter(adapter);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!popupShowing) {
                    finish();
                }
            }
        });

        shareTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!popupShowing) {
                    shareTab.setTextColor(MyincomeActivity.this.getResources().getColor(ResUtils.getColorId(MyincomeActivity.this, "vj_blue")));
                    browseTab.setTextColor(MyincomeActivity.this.getResources().getColor(ResUtils.getColorId(MyincomeActivity.this, "vj_black_medium")));
                    downloadTab.setTextColor(MyincomeActivity.this.getResources().getColor(ResUtils.getColorId(MyincomeActivity.this, "vj_black_medium")));
                    // Share and browse pass null as the task list, and download passes null as the
                    // revenue list, so the adapter receives only what the tab shows. tabIndex is
                    // stored for later rebuilds.
                    adapter.setData(revenueRecords, 0, null);
                    tabIndex = 0;
                }
            }
        });

        browseTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!popupShowing) {
                    shareTab.setTextColor(MyincomeActivity.this.getResources().getColor(ResUtils.getColorId(MyincomeActivity.this, "vj_black_medium")));
                    browseTab.setTextColor(MyincomeActivity.this.getResources().getColor(ResUtils.getColorId(MyincomeActivity.this, "vj_blue")));
                    downloadTab.setTextColor(MyincomeActivity.this.getResources().getColor(ResUtils.getColorId(MyincomeActivity.this, "vj_black_medium")));
                    adapter.setData(revenueRecords, 1, null);

                    tabIndex = 1;
                }
            }
        });

        downloadTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!popupShowing) {
                    shareTab.setTextColor(MyincomeActivity.this.getResources().getColor(ResUtils.getColorId(MyincomeActivity.this, "vj_black_medium")));
                    browseTab.setTextColor(MyincomeActivity.this.getResources().getColor(ResUtils.getColorId(MyincomeActivity.this, "vj_black_medium")));
                    downloadTab.setTextColor(MyincomeActivity.this.getResources().getColor(ResUtils.getColorId(MyincomeActivity.this, "vj_blue")));
                    adapter.setData(null, 2, taskRecords);
                    tabIndex = 2;
                }
            }
        });

        closeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                blurBackground.setVisibility(View.GONE);
                popupShowing = false;
            }
        });


        levelExplainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!popupShowing) {
                    Intent intent = new Intent(MyincomeActivity.this, LevelExplainActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Restores the blurred overlay after a rebuild if it was open before.
        if (popupShowing) {
            blurBackground.setVisibility(View.VISIBLE);
        }

        // Recolors the tabs to match tabIndex, because freshly inflated views do not carry the
        // colors set on the previous ones.
        if (tabIndex == 0) {
            shareTab.setTextColor(this.getResources().getColor(ResUtils.getColorId(this,"vj_blue")));
            browseTab.setTextColor(this.getResources().getColor(ResUtils.getColorId(this,"vj_black_medium")));
            downloadTab.setTextColor(this.getResources().getColor(ResUtils.getColorId(this,"vj_black_medium")));
        } else if (tabIndex == 1) {
            shareTab.setTextColor(this.getResources().getColor(ResUtils.getColorId(this,"vj_black_medium")));
            browseTab.setTextColor(this.getResources().getColor(ResUtils.getColorId(this,"vj_blue")));
            downloadTab.setTextColor(this.getResources().getColor(ResUtils.getColorId(this,"vj_black_medium")));
        } else {
            shareTab.setTextColor(this.getResources().getColor(ResUtils.getColorId(this,"vj_black_medium")));
            browseTab.setTextColor(this.getResources().getColor(ResUtils.getColorId(this,"vj_black_medium")));
            downloadTab.setTextColor(this.getResources().getColor(ResUtils.getColorId(this,"vj_blue")));
        }

        // Data is pushed here only once a load has produced incomeData. Unlike the tab listeners,
        // both lists are passed whatever the tab.
        if (incomeData != null) {
            switch (this.tabIndex) {
                case 0:
                    Logger.debug("devlog", "cmycash:0");
                    adapter.setData(revenueRecords, 0, taskRecords);
                    break;
                case 1:
                    Logger.debug("devlog", "cmycash:1");
                    adapter.setData(revenueRecords, 1, taskRecords);
                    break;
                case 2:
                    Logger.debug("devlog", "cmycash:2");
                    adapter.setData(revenueRecords, 2, taskRecords);
                    break;
                default:
                    break;
            }
        }

        // 没有下载记录时隐藏下载标签
        try {
            // A null taskRecords, as before the first successful load, throws here and the catch
            // hides the download tab.
            if (taskRecords.size() == 0) {
                downloadTab.setVisibility(View.GONE);
            } else {
                downloadTab.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            downloadTab.setVisibility(View.GONE);
        }

    }

    /**
     * Re-inflates the layout that matches the token, rebinds every view and reruns setupViews. The
     * current data, tab and overlay state then appear on the new views without another request.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (PrefsUtils.getToken().equals("2")) {
            setContentView(ResUtils.getLayoutId(this, "vj_activity_half_myincome"));
        } else {
            setContentView(ResUtils.getLayoutId(this, "vj_activity_myincome"));
        }
        bindViews();
        setupViews();
    }

    private ApiClient api;

    /**
     * Income from server.
     */
    private void loadIncome() {
        api = new ApiClient();
        api.getIncome(MyincomeActivity.this, new ApiClient.Callback() {
            @Override
            public void onSuccess(Object data, boolean isFromCache) {
                JSONObject json = (JSONObject) data;
                String result = json.optString("result");
                incomeData = new IncomeData();
                // incomeData is replaced before this check, so a result other than "1" leaves an
                // empty IncomeData and the old lists. Only "1" parses the response, stores the
                // lists and posts message 0; message 1 is posted in every case to hide the loading
                // dialog.
                if (result.equals("1")) {
                    incomeData.parseJson(json);
                    userId = json.optString("userid");
                    revenueRecords = incomeData.getTasks(); // 分享、浏览
                    taskRecords = incomeData.getIwList(); // 下载
                    handler.sendEmptyMessage(0);
                }
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onFailure(String error, String msg) {
                handler.sendEmptyMessage(1);
            }
        });
    }
}
