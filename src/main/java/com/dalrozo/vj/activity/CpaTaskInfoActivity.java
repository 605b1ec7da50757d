/*
 * Shows one CPA ad task, passed in the intent as an AdTask, and drives a single state button
 * through the download, install and open flows for it. The state and busy2 fields are shared by
 * the click dispatcher, the ApiClient callbacks, the HttpDownloader progress callbacks and the
 * handler that receives broadcast and downloader messages. Every resume re-reads this task's
 * DownloadDao record, maps its stored status onto the button state and re-registers the receiver
 * and listeners. Each button action first asks the server through checkTask and acts only on a
 * result of "1". Some handler messages end the screen with result 1000, either at once or on the
 * next exit.
 */
package com.dalrozo.vj.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrozo.vj.db.DownloadDao;
import com.dalrozo.vj.model.AdTask;
import com.dalrozo.vj.model.DownloadActions;
import com.dalrozo.vj.model.DownloadData;
import com.dalrozo.vj.net.ApiClient;
import com.dalrozo.vj.net.ImageLoader;
import com.dalrozo.vj.utils.AppChangeBrocastreceiver;
import com.dalrozo.vj.utils.DownloadService;
import com.dalrozo.vj.utils.XlmobiDonwloadDataProviderReceiver;
import com.dalrozo.vj.utils.NetworkUtils;
import com.dalrozo.vj.utils.ApkDownloader;
import com.dalrozo.vj.utils.ApkInstaller;
import com.dalrozo.vj.utils.Logger;
import com.dalrozo.vj.utils.ResUtils;
import com.dalrozo.vj.utils.PrefsUtils;
import com.dalrozo.vj.utils.DecimalUtils;
import com.dalrozo.vj.utils.HttpDownloader;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * cpa grid item details
 * 
 */
public class CpaTaskInfoActivity extends BaseActivity implements HttpDownloader.ProgressListener {

    /**
     * Holds the latest toast shown here, so that leaving through the back view or the back key can
     * cancel it first.
     */
    private Toast toast;

    /**
     * Read from the "qdiAliad" extra in initData. Its schema URL is the package name key for every
     * DownloadDao lookup, insert and delete on this screen.
     */
    private AdTask adInfo;

    DownloadDao taskDao;

    /**
     * Re-read on every resume. startInstall and handler message 100013 both read its package name,
     * so they rely on a resume having set it.
     */
    DownloadData downloadData;

    /**
     * Rebuilt in every onResume for this ad unit and package, and given the activity handler so
     * its broadcasts arrive as handler messages.
     */
    public XlmobiDonwloadDataProviderReceiver receiver;

    // ------------------ View declaration ------------------------//
    private RelativeLayout backView;

    private TextView titleView;

    private ImageView icon;

    private LinearLayout tagLayout;

    private TextView titleText;

    private TextView fileSizeText;

    private TextView info1Text;

    private TextView info2Text;

    private LinearLayout flowLayout;

    private TextView rewardText;

    private TextView firstTab;

    private TextView secondTab;

    private HorizontalScrollView scrollView;

    private LinearLayout galleryLayout;

    private LinearLayout taskButton;

    private TextView stateButton;

    private TextView unitText;

    private TextView detailText;

    private ProgressBar progressBar;

    /**
     * Button states. onResume, the server-check callbacks, the download callbacks and the handler
     * all write state, and onStateClicked dispatches on it.
     */
    private final int STATE_IDLE = 0;

    private final int STATE_DOWNLOADING = 1;

    private final int STATE_INSTALL = 2;

    private final int STATE_OPEN = 3;

    private final int STATE_CONTINUE_OPEN = 4;

    /**
     * Set by initData or by handler message 100053. Once set, onResume skips all listener and
     * receiver setup.
     */
    private final int STATE_INSTALLED = 5;// 标识已下载过的CPA任务

    private int state = STATE_IDLE;

    /**
     * True while a server check or a download start is outstanding. The idle, install, open and
     * continue-open click branches do nothing while it is set, so repeated taps cannot start
     * parallel requests.
     */
    private boolean busy2 = false;

    /**
     * Set by fillTaskInfo. The progress callbacks compare it with their URL, so callbacks for any
     * other URL leave this screen untouched.
     */
    private String downloadUrl = "";

    /**
     * A copy of the schema URL. It is used to launch the app, to name the download and to key the
     * open record.
     */
    private String packageName = "";

    /**
     * Built as the package name plus ".apk": for example, "a.b" gives "a.b.apk".
     */
    private String apkFileName = "";

    /**
     * Set when a countdown ends while this task is not the current one, or when message 100053
     * arrives. The next exit then returns result 1000 instead of finishing with no result.
     */
    private boolean pendingFinish;

    @Override
    public void onStart(final String mUrl) {
        // The UI work is posted with runOnUiThread, because views may only be touched on the UI
        // thread.
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (downloadUrl.equals(mUrl)) {
                    stateButton.setText("下载中");
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onProgress(final float length, final float fileLength, final String mUrl) {

        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (downloadUrl.equals(mUrl)) {
                    // Uses float division, then truncates: 512 of 2048 gives 25. A fileLength of 0
                    // gives NaN or Infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
                    int percent = (int) (length / fileLength * 100);
                    stateButton.setText("下载中 " + percent + "%");
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(percent);
                }
            }
        });
    }

    @Override
    public void onFinish(final String mUrl) {

        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // On completion the state goes back to idle and the bar is hidden. The install
                // state returns only when onResume reads a stored status or startInstall fails.
                if (downloadUrl.equals(mUrl)) {
                    stateButton.setText("下载完成");
                    state = STATE_IDLE;
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Resolves each view by resource name through ResUtils. initData writes to these fields, so
     * they must be bound before it runs.
     */
    private void bindViews() {
        backView = (RelativeLayout) findViewById(ResUtils.getId(this, "back"));
        titleView = (TextView) findViewById(ResUtils.getId(this, "title"));
        icon = (ImageView) findViewById(ResUtils.getId(this, "iv"));
        tagLayout = (LinearLayout) findViewById(ResUtils.getId(this, "tag"));
        titleText = (TextView) findViewById(ResUtils.getId(this, "tv_title"));
        fileSizeText = (TextView) findViewById(ResUtils.getId(this, "tv_filesize"));
        info1Text = (TextView) findViewById(ResUtils.getId(this, "tv_info1"));
        info2Text = (TextView) findViewById(ResUtils.getId(this, "tv_info2"));
        flowLayout = (LinearLayout) findViewById(ResUtils.getId(this, "taskflow"));
        rewardText = (TextView) findViewById(ResUtils.getId(this, "reward"));

        firstTab = (TextView) findViewById(ResUtils.getId(this, "task11"));
        secondTab = (TextView) findViewById(ResUtils.getId(this, "task12"));

        scrollView = (HorizontalScrollView) findViewById(ResUtils.getId(this, "scrollview"));
        galleryLayout = (LinearLayout) findViewById(ResUtils.getId(this, "gallery"));

        taskButton = (LinearLayout) findViewById(ResUtils.getId(this, "taskbtn"));
        stateButton = (TextView) findViewById(ResUtils.getId(this, "downloadstate"));
        detailText = (TextView) findViewById(ResUtils.getId(this, "detailprofile"));

        unitText = (TextView) findViewById(ResUtils.getId(this, "cpaunit"));
        progressBar = (ProgressBar) findViewById(ResUtils.getId(this, "progressbar"));
    }

    @Override
    public int getLayoutId() {
        // The layout is also resolved by name at runtime.
        return ResUtils.getLayoutId(this, "vj_activity_cpa_taskinfo");
    }

    @Override
    public void initViews() {
        bindViews();
    }

    @Override
    public void initData() {

        // Later lines, such as the installed check below, call methods on this object with no null
        // check, so the caller must supply the extra.
        adInfo = (AdTask) getIntent().getSerializableExtra("qdiAliad");
        titleView.setText("任务详情");
        unitText.setText(QdiActivity.rewardUnit);

        // Cancels any toast, returns 1000 if pendingFinish is set, then finishes. onKeyDown does
        // the same for the back key, so both exits behave alike.
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (toast != null) {
                    toast.cancel();
                }
                if (pendingFinish) {
                    setResult(1000);
                }
                finish();
            }
        });

        taskDao = DownloadDao.getInstance(this);
        fillTaskInfo();
        // Chooses the installed state only when all four conditions hold. The package must be in
        // the installed list (remove returns true when it was there). There must be no download
        // record, overTime must be "0", and the callback type must not be "1". For example, an
        // installed package with overTime "2" stays idle.
        if (((ArrayList<String>) NetworkUtils.getInstalledPackages(CpaTaskInfoActivity.this))
                .remove(adInfo.getSchemaUrl())
                && taskDao.findByPackageName(adInfo.getSchemaUrl()) == null && adInfo.getOverTime().equals("0")
                && !adInfo.getCallbackType().equals("1")) {
            state = STATE_INSTALLED;
        }

        // Highlights this tab in white on blue, greys the other one, and redraws the rows as
        // process steps.
        firstTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                firstTab.setTextColor(getResources().getColor(
                        ResUtils.getColorId(CpaTaskInfoActivity.this, "vj_white")));
                firstTab.setBackgroundColor(getResources().getColor(
                        ResUtils.getColorId(CpaTaskInfoActivity.this, "vj_blue")));
                secondTab.setTextColor(getResources().getColor(
                        ResUtils.getColorId(CpaTaskInfoActivity.this, "vj_textgray")));
                secondTab.setBackgroundColor(getResources().getColor(
                        ResUtils.getColorId(CpaTaskInfoActivity.this, "vj_content_bg")));

                showProcessSteps();
            }
        });

        // Swaps the tab colours and draws the running steps with progress 0. Every row then shows
        // grey text with the red badge, and no row is highlighted.
        secondTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                firstTab.setTextColor(getResources().getColor(
                        ResUtils.getColorId(CpaTaskInfoActivity.this, "vj_textgray")));
                firstTab.setBackgroundColor(getResources().getColor(
                        ResUtils.getColorId(CpaTaskInfoActivity.this, "vj_content_bg")));
                secondTab.setTextColor(getResources().getColor(
                        ResUtils.getColorId(CpaTaskInfoActivity.this, "vj_white")));
                secondTab.setBackgroundColor(getResources().getColor(
                        ResUtils.getColorId(CpaTaskInfoActivity.this, "vj_blue")));

                showRunningSteps(0);
            }
        });

        stateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads state when the button is tapped, not when the listener is created, so
                // later state changes take effect.
                onStateClicked(state);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (state != STATE_INSTALLED) {
            // Both static setters are called again on each resume, so this screen keeps receiving
            // handler messages and progress callbacks when it returns to the front.
            AppChangeBrocastreceiver.setHandler(handler);
            HttpDownloader.setProgressListener(this);
            downloadData = taskDao.findByPackageName(adInfo.getSchemaUrl());
            // A new receiver is built and registered on every resume. The earlier one is
            // unregistered first, and the last one is unregistered in onDestroy.
            if (receiver != null) {
                try {
                    unregisterReceiver(receiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            receiver = new XlmobiDonwloadDataProviderReceiver(handler, adInfo.getAd(), adInfo.getSchemaUrl());
            IntentFilter intentFilter = new IntentFilter();
            // Filters on three actions per ad unit from DownloadActions, plus two countdown
            // actions built by appending the package name. Only broadcasts for this task therefore
            // match.
            intentFilter.addAction(DownloadActions.getDownloadSuccessAction(this, adInfo.getAd()));
            intentFilter.addAction(DownloadActions.getDownloadFailAction(this, adInfo.getAd()));
            intentFilter.addAction(DownloadActions.getInstallReportAction(this, adInfo.getAd()));

            intentFilter.addAction("com.message_count_down_faile" + adInfo.getSchemaUrl());
            intentFilter.addAction("com.message_count_down_succee" + adInfo.getSchemaUrl());
            try {
                registerReceiver(receiver, intentFilter);
            } catch (Exception e) {
                e.printStackTrace();

            }
            Logger.debug("vjtask", "MessageUtil.getDownloadSuccessAction:" + DownloadActions.getDownloadSuccessAction(this, adInfo.getAd()));
            Logger.debug("vjtask", "MessageUtil.getDownloadFaileAction:" + DownloadActions.getDownloadFailAction(this, adInfo.getAd()));
            Logger.debug(
                    "vjtask",
                    "MessageUtil.getResportInstallAction("
                            + "this,SpfUtils.getDownloadTaskStatus().getTaskId())");
            Logger.debug("vjtask", "downloadData:" + downloadData);
            Logger.debug("vjtask",
                    "getAllDownloadDatas:" + taskDao.findByStatus(1).size() + ":"
                            + taskDao.findByStatus(2).size()
                            + ":" + taskDao.findByStatus(3).size()
                            + ":" + taskDao.findByStatus(4).size()
                            + ":" + taskDao.findByStatus(5).size());

            // map the stored download status to the button state
            int status;
            // Tasks with operType 2 handle a missing record differently from other tasks: no
            // record means the button offers to open the app.
            if (2 == adInfo.getOperType()) {
                if (downloadData != null) {
                    Logger.debug("vjtask", "downloadData getDownloadStatu:" + downloadData.getDownloadStatus());
                    status = downloadData.getDownloadStatus();
                    if (adInfo.getSchemaUrl().equals(downloadData.getPackageName())) {
                        // Status 3 maps to install and 5 to continue-open. Any other status keeps
                        // whatever state was set before this resume.
                        switch (status) {
                            case 3:
                                state = STATE_INSTALL;
                                break;
                            case 5:
                                state = STATE_CONTINUE_OPEN;
                                break;
                            default:

                                break;
                        }
                    } else {
                        state = STATE_IDLE;
                    }
                } else {
                    state = STATE_OPEN;
                }
            } else {
                if (downloadData != null) {
                    Logger.debug("vjtask", "downloadData getDownloadStatu:" + downloadData.getDownloadStatus());
                    status = downloadData.getDownloadStatus();
                    if (adInfo.getSchemaUrl().equals(downloadData.getPackageName())) {
                        // For other tasks: 1 means downloading, 3 install, 4 reset, 5
                        // continue-open. Any other status keeps the earlier state; for example, a
                        // stored 2 after startDownload stays downloading.
                        switch (status) {
                            case 1:
                                // If the current-task flag is clear, the record is deleted here,
                                // yet the state is still set to downloading.
                                if (!PrefsUtils.isCurrentTask()) {
                                    taskDao.deleteByPackageName(adInfo.getSchemaUrl());
                                }
                                state = STATE_DOWNLOADING;
                                break;
                            case 3:
                                state = STATE_INSTALL;
                                break;
                            // Drops the record and ignores any deletion error, so the next tap
                            // starts the connect flow afresh.
                            case 4:
                                state = STATE_IDLE;
                                try {
                                    taskDao.deleteByPackageName(adInfo.getSchemaUrl());
                                } catch (Exception e) {
                                    // ignored
                                }
                                break;
                            case 5:
                                state = STATE_CONTINUE_OPEN;
                                break;
                            default:

                                break;
                        }
                    } else {
                        state = STATE_IDLE;
                    }
                } else {
                    state = STATE_IDLE;
                }
            }

        }
        // Runs on every resume, so the continue-open and installed states show their toast again
        // each time the screen returns.
        updateStateText(state);
    }

    /**
     * Changes only the label, plus the background in the installed case. The parameter shadows the
     * field of the same name.
     */
    private void updateStateText(int state) {
        switch (state) {
            case STATE_IDLE:
                stateButton.setText("立即下载");
                break;
            case STATE_DOWNLOADING:
                stateButton.setText("下载中");
                break;
            case STATE_INSTALL:
                stateButton.setText("立即安装");
                break;
            case STATE_OPEN:
                stateButton.setText("打开");
                break;
            case STATE_CONTINUE_OPEN:
                toast = Toast
                        .makeText(this, "体验时间还不够哦，请点击继续体验3分钟后即获得奖励", Toast.LENGTH_LONG);
                toast.show();
                stateButton.setText("继续体验");
                break;
            case STATE_INSTALLED:
                toast = Toast.makeText(this, "此应用已下载过", Toast.LENGTH_LONG);
                toast.show();
                stateButton.setText("立即下载");
                // The installed state keeps the download label but switches to the red background,
                // which sets it apart from idle.
                stateButton.setBackgroundResource(ResUtils.getDrawableId(this, "vj_task_red_bg"));
                break;
            default:
                break;
        }
    }

    /**
     * Asks the server first. Only a result of "1" installs, and it re-reads the record from the
     * DAO by package name so that the file path is current. Either way busy2 is cleared. On
     * refusal or failure the state stays install, so the next tap retries, though the label keeps
     * its in-progress text.
     */
    private void startInstall() {
        stateButton.setText("正在安装");
        busy2 = true;
        new ApiClient().checkTask(this, adInfo.getAppClickUrl(),
                new ApiClient.Callback() {

                    @Override
                    public void onSuccess(Object result, boolean isCache) {
                        if ("1".equals(((JSONObject) result).optString("result"))) {
                            installFromData(taskDao.findByPackageName(downloadData.getPackageName()));
                        } else {
                            state = STATE_INSTALL;
                        }
                        busy2 = false;
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMessage) {
                        state = STATE_INSTALL;
                        busy2 = false;
                    }
                });
    }

    /**
     * On a result of "1" it starts the download and leaves busy2 set; handler messages 100008,
     * 100013 or 100022 clear it later. Otherwise it returns to idle so that a new tap can retry.
     */
    private void startConnect() {
        stateButton.setText("正在连接");
        busy2 = true;
        new ApiClient().checkTask(this, adInfo.getAppClickUrl(),
                new ApiClient.Callback() {

                    @Override
                    public void onSuccess(Object result, boolean isCache) {
                        if ("1".equals(((JSONObject) result).optString("result"))) {
                            startDownload();
                        } else {
                            busy2 = false;
                            state = STATE_IDLE;
                        }
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMessage) {
                        state = STATE_IDLE;
                        busy2 = false;
                    }

                });
    }

    /**
     * Called after the app was launched. On "1" it records the open and starts the countdown or
     * clears the task; otherwise it falls back to the open state.
     */
    private void startOpen() {
        stateButton.setText("正在打开");
        busy2 = true;
        new ApiClient().checkTask(this, adInfo.getAppClickUrl(),
                new ApiClient.Callback() {

                    @Override
                    public void onSuccess(Object result, boolean isCache) {
                        if ("1".equals(((JSONObject) result).optString("result"))) {
                            insertOpenAppData();
                            startDownloadService();
                            busy2 = false;
                        } else {
                            busy2 = false;
                            state = STATE_OPEN;
                        }
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMessage) {
                        busy2 = false;
                        state = STATE_OPEN;
                    }

                });
    }

    private void onStateClicked(int state) {
        switch (state) {
            case STATE_IDLE:
                if (!busy2) {
                    Logger.debug("vjtask", "2");
                    // If the current-task flag is set, the tap is refused with a toast. Every
                    // other path through this branch reaches startConnect.
                    if (taskDao.findByStatus(1) != null) {
                        Logger.debug("vjtask", "3:" + taskDao.findByStatus(1).size());
                        if (PrefsUtils.isCurrentTask()) {
                            toast = Toast.makeText(CpaTaskInfoActivity.this, "您正在进行别的任务",
                                    Toast.LENGTH_LONG);
                            toast.show();
                            break;
                        }
                        startConnect();
                        break;
                    }
                    Logger.debug("vjtask", "4");
                    startConnect();
                }
                break;
            case STATE_DOWNLOADING:
                Logger.debug("vjtask", "clickStateBtn:state_downloading");
                break;
            case STATE_INSTALL:
                if (!busy2) {
                    startInstall();
                }
                break;
            // Open and continue-open share their logic. If openApp reports failure, the task goes
            // through the download flow; if the app launched, startOpen confirms it with the
            // server. openDownloadedApk has already moved the state to continue-open before either
            // call.
            case STATE_OPEN:
                if (!busy2) {
                    Logger.debug("vjtask", "clickStateBtn:state_open:" + packageName);
                    boolean ret = openDownloadedApk(packageName);
                    if (!ret) {
                        startConnect();
                    } else {
                        startOpen();
                    }
                }

                break;
            case STATE_CONTINUE_OPEN:
                if (!busy2) {
                    Logger.debug("vjtask", "clickStateBtn:state_continue_open:" + packageName);
                    boolean ret = openDownloadedApk(packageName);
                    if (!ret) {
                        startConnect();
                    } else {
                        startOpen();
                    }
                }

                break;
            case STATE_INSTALLED:
                toast = Toast.makeText(CpaTaskInfoActivity.this, "此应用已下载过", Toast.LENGTH_LONG);
                toast.show();
                break;
            default:
                break;
        }
    }

    /**
     * Inserts only when no record exists for the package, so repeated opens do not duplicate rows.
     * packageName equals the schema URL, so the lookup and the stored key match.
     */
    private void insertOpenAppData() {
        Logger.debug("vjtask", "openAppInsertData:" + taskDao.findByPackageName(packageName));
        if (taskDao.findByPackageName(packageName) == null) {
            DownloadData downloadData = new DownloadData();
            downloadData.setAdunitId(adInfo.getAd());
            Logger.debug("vjtask", "openAppInsertData:getSchemaURL:" + adInfo.getSchemaUrl());
            downloadData.setPackageName(adInfo.getSchemaUrl());
            Logger.debug("vjtask", "openAppInsertData:" + adInfo.getCountDownTime());
            // The countdown time is stored in the record's reportUrl field.
            downloadData.setReportUrl(adInfo.getCountDownTime());
            taskDao.insert(downloadData);
            Logger.debug("vjtask", "openAppInsertData:dao" + taskDao.findByPackageName(packageName));
        }
    }

    /**
     * 下载配置到队列
     */
    private void startDownload() {
        // Marks this as the current task. The failure message, the countdown message and the
        // non-callback branch of startDownloadService clear the flag again, and the idle click
        // refuses while it is set.
        PrefsUtils.setCurrentTask(true);
        ApkDownloader downloader = new ApkDownloader();
        // Callback type "1" passes the task's countdown time to the downloader; every other type
        // passes "0".
        if (adInfo.getCallbackType().equals("1")) {
            downloader.download(downloadUrl, packageName, apkFileName, adInfo.getCountDownTime(), this, handler,
                    adInfo.getAd());
        } else {
            downloader.download(downloadUrl, packageName, apkFileName, "0", this, handler,
                    adInfo.getAd());
        }

        // Only the state changes here; the progress callbacks drive the label while the download
        // runs.
        state = STATE_DOWNLOADING;

    }

    /**
     * Callback type "1" starts DownloadService with countDown true for the package. Other types
     * need no countdown, so the record is removed and the flag cleared at once.
     */
    private void startDownloadService() {
        if (adInfo.getCallbackType().equals("1")) {
            Intent intent = new Intent();
            intent.setClass(this, DownloadService.class);
            intent.putExtra("packageName", adInfo.getSchemaUrl());
            intent.putExtra("countDown", true);
            startService(intent);
        } else {
            taskDao.deleteByPackageName(adInfo.getSchemaUrl());
            PrefsUtils.setCurrentTask(false);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Unregisters the receiver from the last resume. Any exception is printed, not thrown,
            // which also covers the installed state, where onResume never registered one.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 把任务数据填充到任务中
     */
    private void fillTaskInfo() {
        // Fills nothing if no task was passed.
        if (adInfo != null) {
            // 设置数据
            ImageLoader.loadImage(icon, adInfo.getIcon(), this);
            titleText.setText(adInfo.getTitle());
            fileSizeText.setText(adInfo.getAppSize());
            try {
                // Splits the profile on "|": "Game|Fun" fills both info lines, "Game" fills only
                // the first, and any further parts are ignored. Exceptions, such as from a null
                // profile, are printed and skipped.
                String tags[] = adInfo.getAdProfile().split("\\|");
                if (tags.length == 1) {
                    info1Text.setText(tags[0]);
                } else {
                    info1Text.setText(tags[0]);
                    info2Text.setText(tags[1]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            rewardText.setText(adInfo.getReward());// 体验奖励
            String[] imgs;
            // Adds one gallery item per "|"-separated image URL. An empty string hides the whole
            // scroll view.
            if (!adInfo.getAppImgProfile().equals("")) {
                imgs = adInfo.getAppImgProfile().split("\\|");
                if (imgs != null) {
                    for (int i = 0; i < imgs.length; i++) {
                        View linearImage = createGalleryItem(imgs[i]);
                        galleryLayout.addView(linearImage);
                    }
                } else {
                    scrollView.setVisibility(View.GONE);
                }
            } else {
                scrollView.setVisibility(View.GONE);
            }
            String type = adInfo.getAdType();
            String step = adInfo.getOverTime();
            // overTime must be numeric; a NumberFormatException is not caught here.
            int progress = Integer.parseInt(step);
            // Type "1" lists the process steps with no button. Type "2" shows the button and
            // process steps at progress 0, otherwise the running steps at that progress. Type "3"
            // marks the current step. Any other type draws no steps and leaves the button as the
            // layout set it.
            if ("1".equals(type)) {
                showProcessSteps();
                taskButton.setVisibility(View.GONE);
            } else if ("2".equals(type)) {
                if (progress == 0) {
                    taskButton.setVisibility(View.VISIBLE);
                    showProcessSteps();
                } else {
                    taskButton.setVisibility(View.GONE);
                    showRunningSteps(progress);
                }
            } else if ("3".equals(type)) {
                taskButton.setVisibility(View.GONE);
                showCurrentStep(progress);
            }

            detailText.setText(adInfo.getDetailProfile());
            // These fields are set last. Progress matching, downloading and launching all read
            // them.
            downloadUrl = adInfo.getAppTargetUrl();
            packageName = adInfo.getSchemaUrl();
            apkFileName = packageName + ".apk";
            stateButton.setText("立即下载");
        }
    }

    private void installFromData(DownloadData downloadData) {
        // Without a record, the method falls back to startConnect and returns, whether or not the
        // deletion succeeds.
        if (downloadData == null) {
            try {
                taskDao = DownloadDao.getInstance(this);
                taskDao.deleteByPackageName(downloadData.getPackageName());
                startConnect();
                return;
            } catch (Exception e) {
                startConnect();
                Logger.error("vjtask", e.getMessage());
                return;
            }
        }
        String strCurrentFileName = downloadData.getFilePath();// 保存路径
        Logger.debug("vjtask", "package app  name:" + strCurrentFileName);
        // A null or blank path returns with no action; the caller clears busy2 afterwards anyway.
        if (strCurrentFileName == null || "".equals(strCurrentFileName.trim())) {
            return;
        }
        File file = new File(strCurrentFileName);
        Logger.debug("vjtask", "f.exists():" + file.exists());
        // A missing file means the earlier download is unusable, so the record is dropped and the
        // connect flow starts again.
        if (!file.exists()) {
            taskDao.deleteByPackageName(downloadData.getPackageName());
            startConnect();
        } else {

            try {
                // Pauses the calling thread for 500 ms before handing the file to ApkInstaller.
                // Failures are only printed.
                Thread.sleep(500);
                ApkInstaller.install(file, this);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Launches through ApkInstaller.openApp and sets continue-open whatever the result. Callers
     * choose the next step from the returned flag, and their server callbacks may later replace
     * the state.
     */
    private boolean openDownloadedApk(String packageName) {
        Logger.debug("vjtask", "openDownloadApk:" + packageName);
        boolean ret = ApkInstaller.openApp(this, packageName);
        state = STATE_CONTINUE_OPEN;
        return ret;
    }

    /**
     * Removes all whitespace, including inside words: "Step 1\tOpen" becomes "Step1Open", and null
     * gives "".
     */
    public static String stripWhitespace(String s) {
        String result = "";
        if (s != null) {
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(s);
            result = m.replaceAll("");
        }
        return result;
    }

    /**
     * Rebuilds the flow list from the task profile, one numbered row per "|" step, with the reward
     * column hidden. removeAllViews runs first, so tab clicks never stack rows.
     */
    private void showProcessSteps() {
        View v;
        TextView lefttv, centertv, righttv;
        String steps = stripWhitespace(adInfo.getTaskProfile());
        String stepss[] = steps.split("\\|");
        if (stepss != null) {
            flowLayout.removeAllViews();
            for (int i = 0; i < stepss.length; i++) {
                v = LayoutInflater.from(this).inflate(
                        ResUtils.getLayoutId(this, "vj_layout_cpa_task_process"), null);
                lefttv = (TextView) v.findViewById(ResUtils.getId(this, "info_left"));
                centertv = (TextView) v.findViewById(ResUtils.getId(this, "info_center"));
                righttv = (TextView) v.findViewById(ResUtils.getId(this, "info_right"));
                lefttv.setText(String.valueOf(i + 1));
                centertv.setText(stepss[i]);

                righttv.setVisibility(View.GONE);
                flowLayout.addView(v);

                // Rows starting with the note character hide their number and use red text. The
                // numbering still counts them: "a|注b" gives row "1 a" and a red row "b".
                if (stepss[i].startsWith("注")) {
                    lefttv.setVisibility(View.GONE);
                    centertv.setTextColor(getResources().getColor(
                            ResUtils.getColorId(this, "vj_textred")));// 注意字体
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showRunningSteps(int progress) {
        View v;
        TextView lefttv, centertv, righttv;
        String steps = stripWhitespace(adInfo.getCpiTaskLevelProfile());
        String stepss[] = steps.split("\\|");
        if (stepss != null) {
            flowLayout.removeAllViews();
            // 当前任务的运行情况
            for (int i = 0; i < stepss.length; i++) {
                v = LayoutInflater.from(this).inflate(
                        ResUtils.getLayoutId(this, "vj_layout_cpa_task_process"), null);
                lefttv = (TextView) v.findViewById(ResUtils.getId(this, "info_left"));
                centertv = (TextView) v.findViewById(ResUtils.getId(this, "info_center"));
                righttv = (TextView) v.findViewById(ResUtils.getId(this, "info_right"));

                lefttv.setText(String.valueOf(i + 1));
                centertv.setText(stepss[i]);

                if (progress == 0) {// 未完成 红色步骤
                    centertv.setTextColor(getResources().getColor(
                            ResUtils.getColorId(this, "vj_textgray")));
                    righttv.setTextColor(getResources().getColor(
                            ResUtils.getColorId(this, "vj_textgray")));
                    righttv.setBackgroundResource(ResUtils.getDrawableId(this, "vj_task_red_bg"));
                } else if (i != progress - 1) {
                    centertv.setTextColor(getResources().getColor(
                            ResUtils.getColorId(this, "vj_textgray")));
                    righttv.setTextColor(getResources().getColor(
                            ResUtils.getColorId(this, "vj_textgray")));
                    righttv.setBackgroundResource(ResUtils.getDrawableId(this, "vj_task_red_bg"));
                } else {
                    centertv.setTextColor(getResources().getColor(
                            ResUtils.getColorId(this, "vj_textblack")));
                    righttv.setTextColor(getResources().getColor(
                            ResUtils.getColorId(this, "vj_white")));
                    righttv.setBackgroundResource(ResUtils.getDrawableId(this, "vj_task_blue_bg"));
                }

                // Reads the badge amount by the same index i, so the reward list needs at least as
                // many entries as there are steps. Each amount is prefixed with "+" and formatted
                // to two decimals.
                righttv.setText("+" + DecimalUtils.formatTwoDecimals((String) adInfo.getTaskRewardLevelInfo().get(i)));
                flowLayout.addView(v);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showCurrentStep(int progress) {
        View v;
        TextView lefttv, centertv, righttv;
        String steps = stripWhitespace(adInfo.getCpiTaskLevelProfile());
        String stepss[] = steps.split("\\|");
        if (stepss != null) {
            flowLayout.removeAllViews();
            // 当前任务的运行情况
            for (int i = 0; i < stepss.length; i++) {
                v = LayoutInflater.from(this).inflate(
                        ResUtils.getLayoutId(this, "vj_layout_cpa_task_process"), null);
                lefttv = (TextView) v.findViewById(ResUtils.getId(this, "info_left"));
                centertv = (TextView) v.findViewById(ResUtils.getId(this, "info_center"));
                righttv = (TextView) v.findViewById(ResUtils.getId(this, "info_right"));

                lefttv.setText(String.valueOf(i + 1));
                centertv.setText(stepss[i]);

                // Progress 0 highlights row 0, and progress 2 highlights row 2, the third step. A
                // progress past the last row highlights none.
                if ((progress == 0 && i == 0) || (i == progress)) {
                    centertv.setTextColor(getResources().getColor(
                            ResUtils.getColorId(this, "vj_textblack")));
                    righttv.setTextColor(getResources().getColor(
                            ResUtils.getColorId(this, "vj_white")));
                    righttv.setBackgroundResource(ResUtils.getDrawableId(this, "vj_task_blue_bg"));
                } else {
                    centertv.setTextColor(getResources().getColor(
                            ResUtils.getColorId(this, "vj_textgray")));
                    righttv.setTextColor(getResources().getColor(
                            ResUtils.getColorId(this, "vj_textgray")));
                    righttv.setBackgroundResource(ResUtils.getDrawableId(this, "vj_task_red_bg"));
                }

                righttv.setText("+" + DecimalUtils.formatTwoDecimals((String) adInfo.getTaskRewardLevelInfo().get(i)));
                flowLayout.addView(v);
            }
        }
    }

    /**
     * Converts dp to pixels, rounding to nearest: 10 dp at density 2.0 gives 20.5, truncated to
     * 20.
     */
    public static int dpToPx(Context ctx, float dp) {
        // 密度
        float scale = ctx.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 为画廊生成一个对象
     * 
     * @param imgit
     *            图片链接
     * @return 包含图片的布局
     */
    private View createGalleryItem(final String imgit) {
        // Builds a fixed-width container that fills the gallery height and centres a fixed-size
        // image, with all sizes taken from dimension resources.
        LinearLayout linear = new LinearLayout(this);
        linear.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(this, getResources()
                .getDimension(ResUtils.getDimenId(this, "vj_taskinfo_imgs_linear_w"))),
                LinearLayout.LayoutParams.MATCH_PARENT));
        linear.setGravity(Gravity.CENTER);
        // 图片
        ImageView image = new ImageView(this);
        ImageLoader.loadImage(image, imgit, this);
        // The grey background with 2 px padding shows as a frame around the loaded picture.
        image.setBackgroundColor(Color.rgb(95, 95, 95));
        image.setPadding(2, 2, 2, 2);
        image.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(this, getResources()
                .getDimension(ResUtils.getDimenId(this, "vj_taskinfo_imgs_iv_w"))), dpToPx(this,
                getResources().getDimension(ResUtils.getDimenId(this, "vj_taskinfo_imgs_iv_h")))));
        linear.addView(image);
        return linear;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the back view: cancels the toast, returns 1000 if pendingFinish is set,
        // finishes, and consumes the key. Other keys keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (toast != null) {
                toast.cancel();
            }
            if (pendingFinish) {
                setResult(1000);
            }
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Created during field initialisation, so it is bound to the looper of the thread that
     * constructs the activity, which for an Activity is the main thread. The receiver and
     * downloader deliver their results through it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // Clears only busy2; the state stays as set by startDownload.
                case 100008:
                    busy2 = false;
                    Logger.debug("vjtask", "CpaTaskinfo:MESSAGE_REQUEST_SUCCESS");
                    break;
                // Logged as request failure. It clears the current-task flag, shows idle, and
                // drops the record by downloadData's package name, printing any error such as a
                // null record.
                case 100013:
                    Logger.debug("vjtask", "CpaTaskinfo:MESSAGE_REQUEST_FAILE");
                    PrefsUtils.setCurrentTask(false);
                    state = STATE_IDLE;
                    updateStateText(state);
                    busy2 = false;
                    try {
                        taskDao.deleteByPackageName(downloadData.getPackageName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(CpaTaskInfoActivity.this, "当前下载的任务失败了", Toast.LENGTH_SHORT)
                            .show();
                    break;
                // Switches to continue-open and allows taps again; the label refreshes on the next
                // updateStateText, for example on resume.
                case 100022:
                    Logger.debug("vjtask", "Handler:MESSAGE_SOFTINSTALL");
                    state = STATE_CONTINUE_OPEN;
                    busy2 = false;
                    break;
                case 100050:
                    Logger.debug("vjtask", "Handler:MESSAGE_SEND_ACTION");
                    break;
                case 100051:
                    // With "curtask" true the screen returns 1000 at once; otherwise pendingFinish
                    // defers that result to the next exit. The current-task flag is cleared in
                    // both cases.
                    boolean curTask = msg.getData().getBoolean("curtask");
                    if (curTask) {
                        setResult(1000);
                        finish();
                    } else {
                        pendingFinish = true;
                    }
                    Logger.debug("vjtask", "cpa  MESSAGE_COUNT_DOWN_INT:" + curTask);
                    PrefsUtils.setCurrentTask(false);
                    break;
                case 100052:
                    // Only the state changes; the label is left as it was.
                    state = STATE_IDLE;
                    break;
                case 100053:
                    // Marks the task as installed, sets the download label on the red background,
                    // and returns 1000 on the next exit.
                    state = STATE_INSTALLED;
                    stateButton.setText("立即下载");
                    stateButton.setBackgroundResource(ResUtils.getDrawableId(CpaTaskInfoActivity.this,
                            "vj_task_red_bg"));
                    pendingFinish = true;
                    break;
                default:
                    break;
            }
        }
    };
}
