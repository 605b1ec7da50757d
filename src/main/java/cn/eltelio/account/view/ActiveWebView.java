/*
 * Shows the interactive web page from ServerApi in a ZQBWebView, with a banner, and gives the page
 * a JavaScript bridge for sharing. When page script calls showShare, a share dialog is built on
 * the UI thread. Tapping a platform row passes the article's title, text, image and link to
 * ShareHelper, along with an ActiveShareListener that holds the article id. When a share
 * completes, the listener shows a toast and reports the id and a platform code to the server
 * through ServerApi.sendMsg. Any dialog the server returns is then shown.
 */
package cn.eltelio.account.view;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.eltelio.fx.R;
import cn.eltelio.zqb.MainActivity;
import cn.eltelio.network.ApiCallback2;
import cn.eltelio.network.ServerApi;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.UIUtils;

import java.util.HashMap;

import unnamed.DialogMessage;
import unnamed.ShareHelper;

public final class ActiveWebView extends ZQBWebView {

	/**
	 * Declared to throw Exception, so a failure in any step aborts construction rather than
	 * returning a partly set up view.
	 */
	public ActiveWebView(MainActivity activity) throws Exception {
		super(activity, "玩家互动广场", ServerApi.getInteractiveUrl(), true);
		unlockOrientation();
		initViews();
		activity.tracker.addBanner((RelativeLayout) findViewById(R.id.bannerLayout), "2697632");
		// Registers the bridge object under the name "Android"; only its @JavascriptInterface
		// methods are meant for page script.
		addJsInterface(new WebAppInterface(), "Android");
	}

	private class WebAppInterface {
		/**
		 * JavaScript bridge calls arrive on a WebView worker thread, so all dialog and view work
		 * is posted to the UI thread.
		 */
		@JavascriptInterface
		public void showShare(final String title, final String text, final String imgUrl, final String url, final String id) {
			activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			final Dialog dialog = new Dialog(activity, R.style.Theme_Csld_Dialog_Transparent);
			LinearLayout layout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.dialog_share, null);
			((TextView) layout.findViewById(R.id.dialog_share_title)).setText("文章分享");
			
			// One listener serves every platform row: it picks the share by view id and always
			// dismisses the dialog afterwards, even for an id it does not know.
			OnClickListener listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					L.i("id=" + id + ", text=" + text + ", title=" + title + ", url=" + url + ", imgUrl=" + imgUrl);
					switch (v.getId()) {
					case R.id.dialog_share_wechat_layout:
						// A fresh ActiveShareListener is made per share, so each one parses the id
						// again and reports on its own.
						ShareHelper.shareToWechat(activity, title, text, url, imgUrl, new ActiveShareListener(id));
						break;
					case R.id.dialog_share_wechatmoments_layout:
						ShareHelper.shareToWechatMoments(activity, title, text, url, imgUrl, new ActiveShareListener(id));
						break;
					case R.id.dialog_share_qq_layout:
						ShareHelper.shareToQQ(title, url, text, imgUrl, new ActiveShareListener(id));
						break;
					case R.id.dialog_share_qzone_layout:
						ShareHelper.shareToQZone(title, url, text, imgUrl, new ActiveShareListener(id));
						break;
					case R.id.dialog_share_sinaweibo_layout:
						// This row sends only text plus a newline plus url; title and imgUrl are
						// not passed.
						ShareHelper.shareText(text + "\n" + url, new ActiveShareListener(id));
						break;
					default:    
						break;
					}
					dialog.dismiss();
				}

			};
			layout.findViewById(R.id.dialog_share_wechatmoments_layout).setOnClickListener(listener);
			layout.findViewById(R.id.dialog_share_wechat_layout).setOnClickListener(listener);
			layout.findViewById(R.id.dialog_share_qq_layout).setOnClickListener(listener);
			layout.findViewById(R.id.dialog_share_qzone_layout).setOnClickListener(listener);
			// The Tencent Weibo, Renren, copy and QR rows are hidden, which leaves five clickable
			// rows.
			layout.findViewById(R.id.dialog_share_tencentweibo_layout).setVisibility(View.GONE);
			layout.findViewById(R.id.dialog_share_sinaweibo_layout).setOnClickListener(listener);
			layout.findViewById(R.id.dialog_share_renren_layout).setVisibility(View.GONE);
			layout.findViewById(R.id.dialog_share_copy_layout).setVisibility(View.GONE);
			layout.findViewById(R.id.dialog_share_qr).setVisibility(View.GONE);
			
			dialog.setContentView(layout);
			// Tapping outside closes the dialog without sharing or reporting anything.
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			}
			});
		}
	}

	final class ActiveShareListener implements PlatformActionListener {
		long adId = 0;

		/**
		 * A null or non-numeric id makes Long.parseLong throw; the exception is caught and adId
		 * stays 0. For example, "abc" is later sent to the server as "0".
		 */
		public ActiveShareListener(String id) {
			try {
				adId = Long.parseLong(id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			L.w("aid=" + adId);
		}

		@Override
		public final void onError(Platform platform, int arg1, Throwable arg2) {
			L.e(platform.getName() + " code=" + arg1 + " " + arg2.getMessage());
		}

		@Override
		public final void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
			// platform code reported to the server, 0 for any other platform
			int sid = 0;
			// Matches on platform name: SinaWeibo gives 5, WechatMoments 4 and QZone 6. Any other
			// platform, such as a Wechat friend or QQ share, gets a generic toast with its name
			// and is reported with 0.
			if (SinaWeibo.NAME.equals(arg0.getName())) {
				UIUtils.showToast("分享新浪微博成功");
				sid = 5;
			} else if (WechatMoments.NAME.equals(arg0.getName())) {
				UIUtils.showToast("分享朋友圈成功");
				sid = 4;
			} else if (QZone.NAME.equals(arg0.getName())) {
				UIUtils.showToast("分享QQ空间成功");
				sid = 6;
			} else {
				UIUtils.showToast("分享" + arg0.getName() + "成功");
			}

			// Failures and handleResult are deliberately empty; the only visible effect is
			// applyResponse showing the server's DialogMessage after the base handling.
			ApiCallback2 callback=new ApiCallback2(activity){
				@Override
				public final void onFailure(HttpFailureException e) {
				}

				@Override
				public final void handleResult(DialogMessage result) {
				}

				@Override
				public final void applyResponse(DialogMessage rsp) {
					super.applyResponse(rsp);
					rsp.showDialog(activity);
				}
			};
			
			
			L.w("pa=" + adId);
			
			// adId goes out as its decimal string, so an unparsed id is sent as "0".
			ServerApi.sendMsg(String.valueOf(adId), sid, null, callback);
		}

		@Override
		public final void onCancel(Platform arg0, int arg1) {
			// Cancellation is only logged; nothing is reported to the server.
			L.e(arg0.getName() + " code="+ arg1);
		}
	}
}
