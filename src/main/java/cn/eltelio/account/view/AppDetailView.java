/*
 * Shows the detail page for one app item and keeps its buttons in step with that app's download
 * and screenshot-upload state. The constructor inflates the layout, shows loading and requests the
 * detail, and DetailLoader later fills the views and attaches ButtonClickListener. Download events
 * reach onDownloadStateChanged, which drives two button and progress-bar pairs. Upload state lives
 * in package-private fields shared with the helper classes: showUploadItems allocates uploadUris,
 * UploadButtonListener sets selectedIndex, onImagePicked fills a slot, and uploadDialog is opened
 * by showUploadProgress and dismissed by the upload runnables.
 */
package cn.eltelio.account.view;

import android.app.AlertDialog;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.eltelio.fx.R;
import cn.eltelio.app.tools.DataPool;
import cn.eltelio.network.ServerApi;
import cn.eltelio.zqb.LifecycleCallback;
import cn.eltelio.zqb.MainActivity;

import com.xd.sdk.download.AppDownloadManager;
import com.xd.sdk.download.AppDownloadTaskInfo;
import com.xd.sdk.utils.DeviceUtils;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.UIUtils;

import java.text.DecimalFormat;

import kf156.view.MyProgress;

import unnamed.AndroidUtils;
import unnamed.AppDetail;
import unnamed.AppSummary;
import unnamed.DebugLogger;

public final class AppDetailView extends LinearLayout implements LifecycleCallback
{
    private LayoutInflater inflater;
    MainActivity activity;
    AppSummary appInfo;
    /**
     * Index of the upload row whose button was last tapped; UploadButtonListener sets it from the
     * button tag and onImagePicked reads it to choose the slot to fill.
     */
    int selectedIndex;
    /**
     * One slot per required screenshot, allocated by showUploadItems; a null entry means that
     * screenshot is not yet picked, and ButtonClickListener will not upload while any slot is
     * null.
     */
    Uri[] uploadUris;
    /**
     * Created by showUploadProgress; UploadResultRunnable and UploadErrorRunnable dismiss it, so
     * it must exist before an upload reports back.
     */
    AlertDialog uploadDialog;

    public AppDetailView(MainActivity activity, AppSummary appInfo)
    {
        super(activity);
        this.activity = activity;
        this.activity.setBottomBarVisible(false);
        this.appInfo = appInfo;
        inflater = LayoutInflater.from(this.activity);
        // The layout is inflated with this view as its root, so every later findViewById searches
        // only this page's widgets.
        inflater.inflate(R.layout.recharge_app_info, this);

        ((TextView) findViewById(R.id.title)).setText(this.appInfo.title);
        ((Button) findViewById(R.id.backBtn)).setOnClickListener(new View
                .OnClickListener() {
            public void onClick(View v) {
                AppDetailView.this.activity.removeGroupView(AppDetailView.this);
            }
        });
        ((ImageButton) findViewById(R.id.searchBtn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.startSearch();
            }
        });

        // These first back and search listeners work before any data arrives; on success
        // DetailLoader swaps in clickListener, which does the same through myClick. The request is
        // keyed by the summary's itemId and answered in DetailLoader.
        activity.showLoading();
        DetailLoader loader = new DetailLoader(this, activity);
        ServerApi.fetchPayAppDetail(appInfo.itemId, loader);
    }

    /**
     * Values above 1024 become megabytes with at most one decimal, others stay in K: 1536 gives
     * "1.5M", 2048 gives "2M", and 1024 itself gives "1024K".
     */
    static String formatSize(int size) {
        if(size > 1024) {
            DecimalFormat decimalFormat = new DecimalFormat("0.#");
            return decimalFormat.format(size / 1024f) + "M";
        } else {
            return size + "K";
        }
    }

    OnClickListener clickListener = new OnClickListener() {
        public void onClick(View v) {
            myClick(v);
        }
    };

    /**
     * Both titleBar_leftBtn and backBtn close the page; any other id is ignored.
     */
    public void myClick(View v)
    {
        switch (v.getId()) {
            case R.id.titleBar_leftBtn:
            case R.id.backBtn:
                activity.removeGroupView(this);
                break;

            case R.id.searchBtn:
                activity.startSearch();
                break;
        }
    }

    /**
     * Stores the picked image in the slot chosen by selectedIndex and marks the matching row,
     * which relies on showUploadItems having added row i as child i of uploadFileLayoutGroup.
     */
    public void onImagePicked(Uri uri) {
        uploadUris[selectedIndex] = uri;
        TextView fileNameText = (TextView)((LinearLayout)((LinearLayout) findViewById(R.id.uploadFileLayoutGroup)).getChildAt(selectedIndex)).findViewById
                (R.id.fileName);
        fileNameText.setText("已选取");
    }

    /**
     * No lifecycle work is done here; all three callbacks are empty.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Reacts only to events whose task id equals the summary's itemId, updating the labels and
     * progress bars for each state number, and returns whether the event belonged to this page.
     */
    public boolean onDownloadStateChanged(int state, AppDownloadTaskInfo task) {
        if (appInfo != null && appInfo.itemId == task.id) {
            // With no children the page holds no widgets to update, so false is returned before
            // any lookup.
            if (this.getChildCount() == 0) {
                L.i("getChildCount=" + this.getChildCount());
                return false;
            }

            // The secondary controls bottomButton1 and pgsBar1 follow the download only while the
            // summary's state is 0; ScreenshotQueryCallback and UploadResultRunnable move that
            // state to 1 or 2, after which only the main controls below change.
            if(appInfo.state == 0)
            {
                Button actionButton1 = (Button) findViewById(R.id.bottomButton1);
                MyProgress progressBar1 = (MyProgress) findViewById(R.id.pgsBar1);

                switch (state) {
                    case 1:
                        if (progressBar1.getVisibility() == View.GONE) {
                            actionButton1.setVisibility(View.GONE);
                            progressBar1.setVisibility(View.VISIBLE);
                        }

                        // Byte counts are long and are cast to int for the bar; the max is reset
                        // only when it differs from the task total.
                        if (progressBar1.getMax() != task.totalBytes) {
                            progressBar1.setMax((int) task.totalBytes);
                        }
                        progressBar1.setProgress((int) task.currentBytes);
                        break;
                    case 2:
                        actionButton1.setVisibility(View.VISIBLE);
                        progressBar1.setVisibility(View.GONE);

                        actionButton1.setText(R.string.install);
                        break;
                    case 5:
                        actionButton1.setText(R.string.wait);
                        break;
                    case 4:
                        actionButton1.setVisibility(View.GONE);
                        progressBar1.setVisibility(View.VISIBLE);
                        break;
                    case 7:
                        actionButton1.setText(R.string.download);
                        progressBar1.setVisibility(View.GONE);
                        actionButton1.setVisibility(View.VISIBLE);
                        break;
                    case 8:
                        actionButton1.setText("获取体验资格");
                        break;
                }//switch
            }

            final MyProgress progressBar = (MyProgress) findViewById(R.id.pgsBar);
            final Button actionButton = (Button) findViewById(R.id.bottomButton);
            final RelativeLayout layout = (RelativeLayout)findViewById(R.id.relativeButton);

            // The main controls always follow the download; their button sits inside
            // relativeButton, so the whole layout is hidden or shown rather than the button alone.
            switch (state) {
                case 1:
                    if (progressBar.getVisibility() == View.GONE) {
                        layout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    if (progressBar.getMax() != task.totalBytes) {
                        progressBar.setMax((int) task.totalBytes);
                    }
                    progressBar.setProgress((int) task.currentBytes);
                    break;
                case 2:
                    layout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);

                    actionButton.setText(R.string.install);

                    // In state 2 the page also starts installation itself, logging an event first
                    // unless test mode is on.
                    if(DataPool.isNotTestMode())
                        DebugLogger.logEvent(activity, "e_setupStart");

                    AppDownloadManager.install(task.id);
                    break;

                case 5:
                    actionButton.setText(R.string.wait);
                    break;
                case 4:
                    layout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    actionButton.setText(R.string.download);
                    progressBar.setVisibility(View.GONE);
                    layout.setVisibility(View.VISIBLE);
                    break;
                // State 8 switches the label to the start text, increments the app count and
                // launches the item at once.
                case 8:
                    actionButton.setText(R.string.startApp);
                    DataPool.incrementAppCount();
                    activity.startTaskItem(appInfo);
                    break;
            }//switch
            return true;
        }
        return false;
    }

    /**
     * Builds one upload row per screenshot description and returns early, leaving the upload
     * section hidden and uploadUris untouched, when the list is null or empty.
     */
    void showUploadItems(AppDetail appDetail) {
        String[] screenshots = appDetail.screenshots;
        if(screenshots == null || screenshots.length == 0)
            return;
        // Sized to the screenshot list so that slot i, row i and the tag i set below all line up.
        uploadUris = new Uri[screenshots.length];
        findViewById(R.id.uploadLayout).setVisibility(View.VISIBLE);

        LinearLayout uploadGroup = (LinearLayout) findViewById(R.id.uploadFileLayoutGroup);

        LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout item;

        // A single listener serves every row; each upload button's tag carries its row index.
        UploadButtonListener listener = new UploadButtonListener(this, appDetail);
        LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        for(int i = 0; i < screenshots.length; i++) {
            item =  (LinearLayout)inflater.inflate(R.layout.recharge_upload, null);
            ((TextView)item.findViewById(R.id.screenshotName)).setText("截图" + (i + 1) + ":");
            Button uploadBtn = (Button) item.findViewById(R.id.upload);
            uploadBtn.setOnClickListener(listener);
            uploadBtn.setTag(i);
            ((TextView)item.findViewById(R.id.screenshotInfo)).setText(screenshots[i]);
            uploadGroup.addView(item, itemParam);
        }
    }

    /**
     * An installed app starts its task, a download state of 3 triggers install, and otherwise the
     * app is queued for download when a network is available.
     */
    void handleBottomAction(AppDetail appDetail) {
        if (AndroidUtils.isAppInstalled(activity, appDetail.packageName)) {
            activity.startTaskItem(appDetail);
        } else if (AppDownloadManager.getAppState(appDetail.appId) == 3) {
            AppDownloadManager.install(appDetail.appId);
        } else {
            Button downloadBtn = (Button) findViewById(R.id.bottomButton);
            // If the button shows the start text but the package is not installed, a toast tells
            // the user and the label reverts to download instead of queueing anything.
            if (downloadBtn.getText().equals(getResources().getString(R.string.startApp))) {
                UIUtils.showToast("应用未安装,请重新下载");
                downloadBtn.setText(R.string.download);
            } else {
                if (DeviceUtils.isNetworkAvailable()) {
                    // Before the download is queued, the day check runs and, outside test mode, a
                    // download event is logged.
                    DataPool.checkDayChanged();
                    if (DataPool.isNotTestMode()) {
                        DebugLogger.logEvent(activity, "o_download");
                    }
                    AppDownloadManager.addTask(appDetail);
                } else {
                    UIUtils.showToast("无网络连接，请检查网络后再试");
                }
            }
        }
    }

    /**
     * Wraps the given bar in a non-cancelable dialog, which is stored in uploadDialog in every
     * case but shown only while the activity is not finishing.
     */
    void showUploadProgress(ProgressBar progressBar) {
        uploadDialog = new AlertDialog.Builder(activity).setTitle("图片上传中").setView(progressBar).create
        ();
        uploadDialog.setCancelable(false);
        if(!activity.isFinishing())
            uploadDialog.show();
    }
}
