/*
 * Receives the server's app detail for AppDetailView and fills the page from it. On success it
 * sets texts, icon, previews and reward, chooses the labels of both bottom buttons from the
 * install state, the download state and the detail's state, resumes an existing download task, and
 * attaches one ButtonClickListener to both buttons. On a network failure or a handled result
 * message it dismisses the progress dialog and removes the page.
 */
package cn.eltelio.account.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.eltelio.app.tools.DataPool;
import cn.eltelio.app.tools.UserInfo;
import cn.eltelio.fx.R;
import cn.eltelio.network.ApiCallback3;

import com.xd.sdk.download.AppDownloadManager;
import com.xd.sdk.download.AppDownloadTaskInfo;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.UIUtils;

import kf156.view.MyProgress;

import unnamed.AndroidUtils;
import unnamed.AppDetail;
import unnamed.DialogMessage;
import unnamed.ImageLoader;

final class DetailLoader extends ApiCallback3<AppDetail> {
    final AppDetailView detailView;
         
    DetailLoader(AppDetailView detailView, Context context) {
        super(context);
        this.detailView = detailView;
    }

    @Override
    public void onSuccessData(AppDetail _obj) {
        AppDetail appDetail = (AppDetail) _obj;
        detailView.activity.dismissProgressDialog();
        // A null detail leaves the page untouched; otherwise the back and search buttons are
        // rerouted through clickListener and the size view shows the priority field run through
        // formatSize, so 1536 reads "1.5M".
        if (appDetail != null) {
            ((Button)detailView.findViewById(R.id.backBtn)).setOnClickListener(detailView.clickListener);
            ((ImageButton) detailView.findViewById(R.id.searchBtn)).setOnClickListener(detailView.clickListener);

            ((TextView) detailView.findViewById(R.id.title)).setText(appDetail.appTitle);
            ((TextView) detailView.findViewById(R.id.name)).setText(appDetail.appTitle);
            ((TextView) detailView.findViewById(R.id.size)).setText(AppDetailView.formatSize
                    (appDetail.priority));

            // The mainImage, createTime and author texts each reveal their section only when
            // non-empty, and each is rendered as HTML.
            if(!TextUtils.isEmpty(appDetail.mainImage))
            {
                detailView.findViewById(R.id.conditionLayout).setVisibility(View.VISIBLE);
                TextView conditionTxt = (TextView) detailView.findViewById(R.id.condition);
                if(!TextUtils.isEmpty(appDetail.mainImage)) {
                    conditionTxt.setText(Html.fromHtml(appDetail.mainImage));
                }
            }

            if(!TextUtils.isEmpty(appDetail.createTime))
            {
                detailView.findViewById(R.id.completeLayout).setVisibility(View.VISIBLE);
                ((TextView)detailView.findViewById(R.id.complete)).setText(Html.fromHtml
                        (appDetail.createTime));
            }

            final ImageView appIconView = (ImageView) detailView.findViewById(R.id.appIcon);

            // An empty URL uses the default icon; otherwise the image is loaded at DataPool.dip60
            // square with the default icon as placeholder.
            if(TextUtils.isEmpty(appDetail.iconUrl)) {
                appIconView.setImageResource(R.drawable.default_icon);
            }
            else {
                ImageLoader.with(detailView.activity).load(appDetail.iconUrl)
                        .placeholder(R.drawable.default_icon).resize(DataPool.dip60, DataPool
                        .dip60).
                        into(appIconView);
            }
            ((TextView) detailView.findViewById(R.id.time)).setText("" + appDetail.updateTime);
            TextView category = (TextView) detailView.findViewById(R.id.category);
            // An empty type shows a fixed placeholder text instead of a blank.
            if(TextUtils.isEmpty(appDetail.type)) {
                category.setText("暂无");
            }
            else {
                category.setText("" + appDetail.type);
            }

            ((TextView) detailView.findViewById(R.id.version)).setText(appDetail.version);
            if(!TextUtils.isEmpty(appDetail.author))
            {
                detailView.findViewById(R.id.appInfoLayout).setVisibility(View.VISIBLE);
                ((TextView)detailView.findViewById(R.id.appInfo)).setText(Html.fromHtml(appDetail
                        .author));
            }

            // The preview strip is sized by LoadingImageView.getHalfScreenWidth and
            // getThreeQuarterScreenWidth, and one LoadingImageView is appended and loaded for each
            // URL.
            if(appDetail.previews != null) {
                LinearLayout previewLayout = (LinearLayout) detailView.findViewById(R.id.preview);
                int width = LoadingImageView.getHalfScreenWidth();
                int height = LoadingImageView.getThreeQuarterScreenWidth();

                previewLayout.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                LoadingImageView preview;
                for(String previewUrl : appDetail.previews) {
                    preview = new LoadingImageView(detailView.activity);
                    previewLayout.addView(preview);
                    ImageLoader.with(detailView.activity).load(previewUrl).into(preview);
                }
            }

            final Button actionButton = (Button) detailView.findViewById(R.id.bottomButton);
            final Button actionButton1 = (Button)detailView.findViewById(R.id.bottomButton1);

            // A positive mode value is shown as money through UserInfo.formatMoney; zero or less
            // hides the reward section.
            if(appDetail.mode > 0) {
                detailView.findViewById(R.id.rewardLayout).setVisibility(View.VISIBLE);
                ((TextView)detailView.findViewById(R.id.reward)).setText("" + UserInfo
                        .formatMoney(appDetail.mode, false));
            }
            else {
                detailView.findViewById(R.id.rewardLayout).setVisibility(View.GONE);
            }

            // Checked in order: installed gives the start text, download state 3 gives install,
            // state 0 gives wait, and anything else gives download.
            if (AndroidUtils.isAppInstalled(detailView.activity, appDetail.packageName)) {
                actionButton.setText(R.string.startApp);
            } else if (AppDownloadManager.getAppState(appDetail.appId) == 3) {
                actionButton.setText(R.string.install);
            } else if(AppDownloadManager.getAppState(appDetail.appId) == 0) {
                actionButton.setText(R.string.wait);
            } else{
                actionButton.setText(R.string.download);
                AppDownloadTaskInfo task = AppDownloadManager.getTask(appDetail.appId);
                // An existing task whose status is not 4 has its progress shown on pgsBar in place
                // of relativeButton and is restarted with startTask.
                if (task != null && task.status != 4) {
                    L.i(task.appName+" "+task.status);
                    final MyProgress progressBar = (MyProgress) detailView.findViewById(R.id
                            .pgsBar);
                    final RelativeLayout layout = (RelativeLayout)detailView.findViewById(R.id.relativeButton);
                    if (progressBar.getVisibility() == View.GONE) {
                        layout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setMax((int) task.totalBytes);
                    progressBar.setProgress((int) task.currentBytes);
                    AppDownloadManager.startTask(task.id);
                }
            }

            // One listener serves both buttons and tells them apart by view id.
            ButtonClickListener clickListener = new ButtonClickListener(DetailLoader.this, appDetail);
            actionButton.setOnClickListener(clickListener);
            actionButton1.setOnClickListener(clickListener);

            switch (appDetail.state) {
                case 0:
                    // In state 0 an installed app asks to claim the trial, download state 3 sets
                    // no label here, state 0 shows wait, and otherwise an active task's progress
                    // is mirrored on pgsBar1 without restarting it.
                    if (AndroidUtils.isAppInstalled(detailView.activity, appDetail.packageName)) {
                        actionButton1.setText("获取体验资格");
                    } else if (AppDownloadManager.getAppState(appDetail.appId) != 3) {
                        if(AppDownloadManager.getAppState(appDetail.appId) == 0) {
                            actionButton1.setText(R.string.wait);
                        } else {
                            AppDownloadTaskInfo task = AppDownloadManager.getTask(appDetail.appId);
                            if (task != null && task.status != 4) {
                                L.i(task.appName+" "+task.status);
                                final MyProgress progressBar = (MyProgress) detailView.findViewById(R.id.pgsBar1);
                                if (progressBar.getVisibility() == View.GONE) {
                                    actionButton1.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                                progressBar.setMax((int) task.totalBytes);
                                progressBar.setProgress((int) task.currentBytes);
                            }
                        }
                    }
                    break;

                case 1:
                    actionButton1.setText("上传截图");
                    detailView.showUploadItems(appDetail);
                    break;
                case 2:
                    actionButton1.setText("审核中...");
                    actionButton1.setEnabled(false);
                    break;
                case 3:
                    actionButton1.setText("任务已完成");
                    actionButton1.setEnabled(false);
                    break;
                case -3:
                    actionButton1.setText("审核失败，请重新上传");
                    detailView.showUploadItems(appDetail);
                    break;
                case -1:
                    actionButton1.setText("申请名额已满");
                    actionButton1.setEnabled(false);
                    break;
                // Any state not listed above, including other negatives, gets the closing text and
                // a disabled button.
                default:
                    actionButton1.setText("当日活动已结束");
                    actionButton1.setEnabled(false);
                    break;
            }
        }

    }

    /**
     * A network failure closes the page and shows a toast.
     */
    @Override
    public void onFailure(HttpFailureException e) {
        detailView.activity.dismissProgressDialog();
        detailView.activity.removeGroupView(detailView);
        UIUtils.showToast("网络错误，稍后再尝试");
    }

    /**
     * After the base class handles the message, the page is closed as well.
     */
    @Override
    public void handleResult(DialogMessage message) {
        super.handleResult(message);
        detailView.activity.dismissProgressDialog();
        detailView.activity.removeGroupView(detailView);
    }
         
 }
