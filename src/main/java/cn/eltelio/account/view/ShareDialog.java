/*
 * Bottom-sheet share dialog for one Banner: the constructor inflates the button layout and sends
 * every button to a single ShareClickListener, and showItem hands that listener the banner before
 * showing. Each click builds a name-and-URL text or passes the banner fields to a ShareHelper
 * call, three of which report back through the shareListener toasts, and then dismisses the
 * dialog. The browser-share button tries two packages through canShareTo and, when neither opens
 * the URL, shows a DownloadDialog built from the ThemeInfo given at construction.
 */
package cn.eltelio.account.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.eltelio.fx.R;

import com.xd.sdk.download.AppDownloadManager;
import com.xd.sdk.utils.UIUtils;

import java.util.HashMap;

import unnamed.AndroidUtils;
import unnamed.Banner;
import unnamed.ShareHelper;
import unnamed.ThemeInfo;

/**
 *
 * 分享对话框
 */
public final class ShareDialog extends Dialog {
    private Activity activity;
    private ShareClickListener clickListener;
    /**
     * Used only for the DownloadDialog fallback; when null, the browser-share button just
     * dismisses the dialog.
     */
    private ThemeInfo shareData;

    public ShareDialog(Activity context, ThemeInfo info) {
        super(context,R.style.Theme_Csld_Dialog_Transparent);
        this.activity = context;
        shareData = info;
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated with a null parent, so the root's own layout params are ignored and the window
        // attributes set below decide the sheet's size and place.
        LinearLayout shareView = (LinearLayout) inflater.inflate(R.layout.dialog_share_buttom, null);
        // One listener serves all eight buttons and tells them apart by view id in onClick.
        clickListener = new ShareClickListener();
        shareView.findViewById(R.id.dialog_share_other_wechatmoments_layout).setOnClickListener(clickListener);
        shareView.findViewById(R.id.dialog_share_wechat_layout).setOnClickListener(clickListener);
        shareView.findViewById(R.id.dialog_share_qzone_layout).setOnClickListener(clickListener);
        shareView.findViewById(R.id.dialog_share_qq_layout).setOnClickListener(clickListener);
        shareView.findViewById(R.id.dialog_share_sinaweibo_layout).setOnClickListener(clickListener);
        shareView.findViewById(R.id.dialog_share_wechatmoments_layout).setOnClickListener(clickListener);
        shareView.findViewById(R.id.dialog_share_copy_layout).setOnClickListener(clickListener);
        shareView.findViewById(R.id.dialog_share_more_layout).setOnClickListener(clickListener);
        setContentView(shareView);
        // Full width, as tall as its content, pinned to the bottom of the screen; a touch outside
        // cancels it.
        setCanceledOnTouchOutside(true);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    /**
     * onClick reads the stored banner, so the dialog has to be opened through this method rather
     * than plain show(); a reused dialog acts on whichever banner was set last.
     */
    public void showItem(Banner item){
        if(clickListener != null){
            clickListener.setItem(item);
        }
        this.show();
    }


    /**
     * Given only to shareToQQ, shareToQZone and shareText, so the other buttons show no result
     * toast.
     */
    private PlatformActionListener shareListener = new PlatformActionListener(){
        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            UIUtils.showToast("分享失败");

        }

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            UIUtils.showToast("分享成功");

        }

        @Override
        public void onCancel(Platform platform, int i) {
            UIUtils.showToast("取消分享");

        }
    };

    /**
     * Runs on each focus gain, so the browser icon follows what is installed every time the dialog
     * appears: the first package's icon if it is installed, else the second's, else a grey icon.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus){
            ImageView imageView = (ImageView) this.findViewById(R.id.dialog_share_other_wechatmoments_icon);
            if(AppDownloadManager.isPackageNameInstalled("com.tencent.mtt")){
                imageView.setImageResource(R.drawable.share_qqbrowser);
            }else if(AppDownloadManager.isPackageNameInstalled("com.UCMobile")){
                imageView.setImageResource(R.drawable.share_ucbrowser);
            }else{
                imageView.setImageResource(R.drawable.share_qqbrowser_grey);
            }
        }
    }

    private final class ShareClickListener implements View.OnClickListener{
          private Banner item;

        public void setItem(Banner item) {
            this.item = item;
        }

        @Override
        public void onClick(View view){
            // Ids not listed here still fall through to the dismiss below.
            switch (view.getId()) {
                case R.id.dialog_share_wechat_layout:
                    // Text shares use the form name, newline, URL; shareToQQ and shareToQZone
                    // instead get title, URL, name and image URL as separate arguments.
                    String text = item.getName() + "\n" + item.getUrl();
                    ShareHelper.shareImageToWechat(activity,text);
                    break;
                case R.id.dialog_share_wechatmoments_layout:
                    ShareHelper.shareWithImageCache(activity,item.getName()+"\n"+item.getUrl(),item.imageUrl);
                    break;
                case R.id.dialog_share_qq_layout:
                    ShareHelper.shareToQQ(item.title,item.getUrl(),item.getName(),item.imageUrl,shareListener);
                    break;
                case R.id.dialog_share_qzone_layout:
                    ShareHelper.shareToQZone(item.title,item.getUrl(),item.getName(),item.imageUrl,shareListener);
                    break;
                case R.id.dialog_share_sinaweibo_layout:
                    String weibo = item.getName() + "\n" + item.getUrl();
                    ShareHelper.shareText(weibo,shareListener);
                    break;
                case R.id.dialog_share_copy_layout:
                    ShareHelper.copyText(activity,item.getName()+"\n" + item.getUrl());
                    break;
                case R.id.dialog_share_other_wechatmoments_layout:
                    String url = item.getUrl();
                    // The || stops at the first package that opens the URL, so the second package
                    // is tried only when the first is missing or fails to open it.
                    boolean shared =canShareTo(activity,url,"com.tencent.mtt") || canShareTo(activity,url,"com.UCMobile");
                    if(shared){
                        UIUtils.showToast("分享加载中，请稍候...");
                    }else if(shareData!=null){
                        new DownloadDialog(activity,shareData,url).show();
                    }
                    break;
                case R.id.dialog_share_more_layout:
                    ShareHelper.shareTextChooser(activity,item.getName()+"\n" + item.getUrl());
                    break;

            }
            // Every click closes the dialog, including clicks that started no share.
            ShareDialog.this.dismiss();
        }
    }

    /**
     * Checks in order and stops at the first false: empty package name, package not installed,
     * then the open attempt itself, so a true result means the URL has already been handed to that
     * package.
     */
    private static boolean canShareTo(Context context,String url,String packageName){
        return !TextUtils.isEmpty(packageName) &&
                AppDownloadManager.isPackageNameInstalled(packageName) &&
                AndroidUtils.openUrlWithPackage(context,url,packageName);
    }
}
