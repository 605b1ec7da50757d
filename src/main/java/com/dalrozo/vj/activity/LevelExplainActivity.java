/*
 * Shows a level explanation screen with two tabs, a level list and a scrollable experience
 * section, with only one visible at a time. initData creates the ApiClient, requests the level
 * data and sets up the tabs. The success callback parses the response into levelInfo and fills the
 * list through setupList. onConfigurationChanged re-inflates the layout and rebinds every view. It
 * uses showingLevel to restore the same tab and refills the list from data already loaded, without
 * fetching again.
 */
package com.dalrozo.vj.activity;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrozo.vj.adapter.LevelAdapter;
import com.dalrozo.vj.model.LevelInfo;
import com.dalrozo.vj.net.ApiClient;
import com.dalrozo.vj.utils.ResUtils;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class LevelExplainActivity extends BaseActivity {

    private ApiClient api;

    /**
     * True while the level tab is active. The tab listeners set it, and setupTabs reads it to
     * choose the visible section and which tab gets the white background.
     */
    private boolean showingLevel = true;
    private LevelInfo levelInfo;
    private LevelAdapter adapter;

    private TextView levelTab;
    private TextView experienceTab;
    private RelativeLayout backButton;
    private ListView listView;
    private ScrollView experienceScroll;
    private LinearLayout levelContainer;

    /**
     * Looks up every view by resource name. It runs at creation and again after a configuration
     * change, because setContentView there replaces all earlier views.
     */
    private void bindViews() {
        titleView = (TextView) findViewById(ResUtils.getId(this, "title"));
        levelTab = (TextView) findViewById(ResUtils.getId(this, "level_explain"));
        experienceTab = (TextView) findViewById(ResUtils.getId(this, "experience_explain"));
        backButton = (RelativeLayout) findViewById(ResUtils.getId(this, "back"));
        listView = (ListView) findViewById(ResUtils.getId(this, "listview"));
        experienceScroll = (ScrollView) findViewById(ResUtils.getId(this, "empirical_value"));

        levelContainer = (LinearLayout) findViewById(ResUtils.getId(this, "level_value"));
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId(this, "vj_activity_levelexplain");
    }

    @Override
    public void initViews() {
        bindViews();
    }

    private TextView titleView;

    @Override
    public void initData() {
        api = new ApiClient();
        loadLevelInfo();
        // setupTabs does not depend on levelInfo, so the tabs work even before the response has
        // filled the list.
        setupTabs();

    }

    /**
     * Shows the section matching showingLevel and attaches the back and tab listeners. Each tab
     * listener switches visibility and backgrounds itself and updates showingLevel, so the choice
     * survives a rebuild.
     */
    private void setupTabs() {
        titleView.setText("用户等级说明");
        if (showingLevel) {
            levelContainer.setVisibility(View.VISIBLE);
            experienceScroll.setVisibility(View.GONE);

            levelTab.setBackgroundResource(ResUtils.getDrawableId(this, "vj_level_white"));
            experienceTab.setBackgroundResource(ResUtils.getDrawableId(this, "vj_level_gray"));
        } else {
            levelContainer.setVisibility(View.GONE);
            experienceScroll.setVisibility(View.VISIBLE);

            levelTab.setBackgroundResource(ResUtils.getDrawableId(this, "vj_level_gray"));
            experienceTab.setBackgroundResource(ResUtils.getDrawableId(this, "vj_level_white"));
        }
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        levelTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showingLevel = true;
                levelContainer.setVisibility(View.VISIBLE);
                experienceScroll.setVisibility(View.GONE);

                levelTab.setBackgroundResource(ResUtils.getDrawableId(LevelExplainActivity.this, "vj_level_white"));
                experienceTab.setBackgroundResource(ResUtils.getDrawableId(LevelExplainActivity.this, "vj_level_gray"));
            }
        });
        experienceTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showingLevel = false;
                levelContainer.setVisibility(View.GONE);
                experienceScroll.setVisibility(View.VISIBLE);

                levelTab.setBackgroundResource(ResUtils.getDrawableId(LevelExplainActivity.this, "vj_level_gray"));
                experienceTab.setBackgroundResource(ResUtils.getDrawableId(LevelExplainActivity.this, "vj_level_white"));
            }
        });

    }

    private void loadLevelInfo() {
        showLoading();
        api.getLevelExplain(LevelExplainActivity.this, new ApiClient.Callback() {
            // The dialog is hidden on both success and failure; on failure levelInfo is left unset
            // and the list stays empty.
            public void onSuccess(Object data, boolean isFromCache) {
                JSONObject json = (JSONObject) data;
                hideLoading();
                levelInfo = new LevelInfo();
                levelInfo.parseJson(json);
                setupList();
            }

            @Override
            public void onFailure(String error, String msg) {
                hideLoading();
            }
        });
    }

    private void setupList() {
        // A fresh adapter is built on each call because, after a configuration change, listView is
        // a new view with no adapter.
        adapter = new LevelAdapter(LevelExplainActivity.this, levelInfo.getLevels());
        listView.setSelector(new ColorDrawable(0));
        listView.setAdapter(adapter);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(ResUtils.getLayoutId(this, "vj_activity_levelexplain"));
        bindViews();
        setupTabs();
        // The list is refilled only if an earlier request succeeded; otherwise levelInfo is null
        // and getLevels cannot be called on it.
        if (levelInfo != null) {
            setupList();
        }
    }

}
