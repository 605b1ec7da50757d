/*
 * Builds share content and sends it to social platforms, the clipboard, SMS or the system chooser.
 * The content is a random promo text, a random server image URL and a share link. The static block
 * initialises ShareSDK the first time the class is used, before any platform lookup. The share
 * link lives in shared static state: fetchShareUrl stores a shortened URL, and getShareUrl returns
 * it or else builds a long one. showShareDialog wires the options to ShareDialogClickListener,
 * which calls back into these methods with shareListener. With useIntentShare true, the WeChat
 * methods send explicit system intents to WeChat screens instead of ShareSDK. The other platforms
 * go through ShareSDK.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.eltelio.fx.R;
import cn.eltelio.network.ApiCallback2;
import cn.eltelio.network.ServerApi;
import cn.eltelio.app.tools.DataPool;

import com.xd.sdk.images.ImageManager;
import com.xd.sdk.network.AsyncHttp.AsyncHttpResponseHandler;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import kf156.application.MyApplication;

@SuppressWarnings({"unused", "deprecation"})
public final class ShareHelper {
    static {
        // Runs once when the class is first loaded, so MyApplication.getContext() must already be
        // set up by then.
        ShareSDK.initSDK(MyApplication.getContext());
    }

	// Shortened link written by fetchShareUrl's callback; while it is null or empty, getShareUrl
	// builds a fresh long URL on each call.
	private static String shareUrl;
    private static final String[] shareTexts = {
            "每月轻松多挣500元，动动小手就来钱，快来加入悟空分享！",
            "最靠谱的手机任务平台，每月轻松多挣500元。",
            "发现一款好玩的软件，只要分享文章就能赚钱，每月多挣500元。",
            "很不错的东西，随便动动手指头，就可以轻松拿零花钱。",
            "空闲时间点一点，做个朋友圈话题达人，还能轻松拿零花钱。",
            "悟空分享每月多挣500元，我刚才又提现100元，真给力！"
    };
    private static final String[] imageNames = {
    		"1.png",
    		"2.png",
    		"3.png",
    		"4.png",
    		"5.png"
    };
	// Fallback image for shareWithImageCache, used only when the chosen image cannot be cached but
	// this one is already loaded.
	public final static String defaultImagePath = ServerApi.getSharePhotoUrl("1.png");
	// Private and set to true here. With it true, the ShareSDK branches in shareToWechatMoments
	// and shareToWechat are not taken.
	private static boolean useIntentShare = true;
    // Listener given to the dialog's shares. On completion it picks a toast by platform name. For
    // Weibo, Moments and QZone it also sends an activity log to the server with fixed codes.
    private static PlatformActionListener shareListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int arg1, HashMap<String, Object> arg2) {
            // Every handler is empty, so the log request's reply and any failure are ignored.
            ApiCallback2 callback = new ApiCallback2(null) {

                @Override
                public void onFailure(HttpFailureException tt) {

                }

                @Override
                public void applyResponse(DialogMessage message) {

                }

                @Override
                public void handleResult(DialogMessage message) {

                }
            };
            if (SinaWeibo.NAME.equals(platform.getName())) {
                ServerApi.sendActLog(callback, 5, 16L);
                UIUtils.showToast("分享新浪微博成功");
            } else if (WechatMoments.NAME.equals(platform.getName())) {
                ServerApi.sendActLog(callback, 4, 0L);
                UIUtils.showToast("分享朋友圈成功");
            } else if (Wechat.NAME.equals(platform.getName())) {
                UIUtils.showToast("分享微信成功");
            } else if (QQ.NAME.equals(platform.getName())) {
                UIUtils.showToast("分享QQ成功");
            } else if (QZone.NAME.equals(platform.getName())) {
                ServerApi.sendActLog(callback, 6, 0L);
                UIUtils.showToast("分享QQ空间成功");
            } else {
                UIUtils.showToast("分享" + platform.getName() + "成功");
            }

        }

        @Override
        public void onError(Platform arg0, int arg1, Throwable arg2) {

        }

        @Override
        public void onCancel(Platform arg0, int arg1) {

        }

    };

	// Picks one of the six texts uniformly. The starting value equals the first entry and is
	// returned only if the pick throws.
	public static String randomShareText() {
		String shareText = "每月轻松多挣500元，动动小手就来钱，快来加入悟空分享！";
		try {
			shareText = shareTexts[new Random().nextInt(shareTexts.length)];
		} catch (Exception e) {
		}
		return shareText;
	}

	// Picks one of the five file names and turns it into a server URL. On any exception it falls
	// back to "1.png".
	public static String randomShareImage() {
		String shareImage = null;
		try {
			shareImage = ServerApi.getSharePhotoUrl(imageNames[new Random()
					.nextInt(imageNames.length)]);
		} catch (Exception e) {
			shareImage = ServerApi.getSharePhotoUrl("1.png");
		}
		return shareImage;
	}

    // Posts to Weibo through shareText, with the random text and the link on separate lines.
    public static void shareDefault(PlatformActionListener listener) {
        shareText(randomShareText() + "\n" + getShareUrl(), listener);
    }

    // Always shares to Sina Weibo, whatever the caller's text. Null or empty text is replaced by a
    // fixed word so the post never has an empty body.
    public static void shareText(String text, PlatformActionListener listener) {
        ShareParams sp = new ShareParams();
        if (!TextUtils.isEmpty(text))
            sp.setText(text);
        else
            sp.setText("分享");

        Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
        platform.setPlatformActionListener(listener);
        platform.share(sp);
    }

    // Uses the random text as the title and passes null as the body. On the intent path the
    // message is that title plus a newline and the URL.
    public static void shareWechatMomentsDefault(Activity activity,
                                                 PlatformActionListener listener) {
        String shareText = randomShareText();
        String title = shareText;
        String shareUrl = getShareUrl();
        String shareImage = randomShareImage();
        shareToWechatMoments(activity, title, null, shareUrl, shareImage,
                listener);
    }

    public static void shareAppToQZone(PlatformActionListener listener) {
        String title = MyApplication.getContext().getResources()
                .getString(R.string.app_name);
        String titleUrl = getShareUrl();
        String text = randomShareText();
        String imageUrl = randomShareImage();
        shareToQZone(title, titleUrl, text, imageUrl, listener);
    }

	// Runs on a new thread so the caller returns at once. It prefers the requested image's local
	// copy after cacheImage reports success. Next it tries the default image if already loaded.
	// When neither is available nothing is shared and no message is shown.
	public static void shareWithImageCache(final Context context,
			final String text, final String imageUrl) {
		new Thread() {
			public void run() {
				String image = null;
				if (ImageManager.getInstance().cacheImage(imageUrl)) {
					image = ImageManager.getInstance().getLoaclPath(imageUrl);
				} else if (ImageManager.getInstance().isLoaded(
						ShareHelper.defaultImagePath)) {
					image = ImageManager.getInstance().getLoaclPath(
							ShareHelper.defaultImagePath);
				}
				if (image != null) {
					ArrayList<Uri> list = new ArrayList<Uri>();
					list.add(Uri.fromFile(new File(image)));
					// Wraps the single local file so shareToWechatTimeline takes its multi-image
					// branch.
					ShareHelper.shareToWechatTimeline(context, text, list);
				}
			}
		}.start();
	}

    // A toast is shown and nothing else when the WeChat package is missing. On the intent path the
    // text argument and listener are not used, so shareListener's completion toast does not fire.
    public static void shareToWechatMoments(Activity activity, String title,
                                            String text, String titleUrl, String imageUrl,
                                            PlatformActionListener listener) {
        if (!AndroidUtils.isAppInstalled(activity, "com.tencent.mm")) {
            UIUtils.showToast("请先安装微信");
        } else {
            UIUtils.showToast("正在启动微信");
            if (useIntentShare) {
                // Message is title, newline, link; imageUrl is handed over for caching on the
                // background thread.
                shareWithImageCache(activity, title + "\n" + titleUrl, imageUrl);
            } else {
                ShareParams sp = new ShareParams();
                if (!TextUtils.isEmpty(title))
                    sp.setTitle(title);
                if (!TextUtils.isEmpty(text))
                    sp.setText(text);
                if (!TextUtils.isEmpty(imageUrl)) {
                    sp.setImageUrl(imageUrl);
                }
                sp.setShareType(Platform.SHARE_WEBPAGE);
                sp.setUrl(titleUrl);

                Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
                platform.setPlatformActionListener(listener);
                platform.share(sp);
            }
        }
    }

    // On the intent path the message is text, newline, link. Title, imageUrl and the listener are
    // used only in the ShareSDK branch.
    public static void shareToWechat(Activity activity, String title,
                                     String text, String titleUrl, String imageUrl,
                                     PlatformActionListener listener) {
        if (!AndroidUtils.isAppInstalled(activity, "com.tencent.mm")) {
            UIUtils.showToast("请先安装微信");
        } else {
            UIUtils.showToast("正在启动微信");
            if (useIntentShare) {
                shareImageToWechat(activity, text + "\n" + titleUrl);
            } else {
                ShareParams sp = new ShareParams();
                if (!TextUtils.isEmpty(title))
                    sp.setTitle(title);
                if (!TextUtils.isEmpty(text))
                    sp.setText(text);
                if (!TextUtils.isEmpty(imageUrl)) {
                    sp.setImageUrl(imageUrl);
                }
                sp.setShareType(Platform.SHARE_WEBPAGE);
                sp.setUrl(titleUrl);

                Platform platform = ShareSDK.getPlatform(Wechat.NAME);
                platform.setPlatformActionListener(listener);
                platform.share(sp);
            }
        }
    }

    // Unlike the WeChat methods, this does no install check. Empty arguments are simply left out
    // of the share parameters.
    public static void shareToQQ(String title, String titleUrl, String text,
                                 String imageUrl, PlatformActionListener listener) {
        UIUtils.showToast("正在启动QQ");
        ShareParams sp = new ShareParams();
        if (!TextUtils.isEmpty(title))
            sp.setTitle(title);
        if (!TextUtils.isEmpty(titleUrl))
            sp.setTitleUrl(titleUrl);
        if (!TextUtils.isEmpty(text))
            sp.setText(text);
        if (!TextUtils.isEmpty(imageUrl)) {
            sp.setImageUrl(imageUrl);
        }

        Platform platform = ShareSDK.getPlatform(QQ.NAME);
        platform.setPlatformActionListener(listener);
        platform.share(sp);
    }

    // Same empty-field handling as shareToQQ. Site and siteUrl are set only when non-empty.
    public static void shareToQZone(String title, String titleUrl,
                                    String text, String imageUrl, PlatformActionListener listener) {

        UIUtils.showToast("正在启动QQ空间");
        ShareParams sp = new ShareParams();
        if (!TextUtils.isEmpty(title))
            sp.setTitle(title);
        if (!TextUtils.isEmpty(titleUrl))
            sp.setTitleUrl(titleUrl);
        if (!TextUtils.isEmpty(text))
            sp.setText(text);
        if (!TextUtils.isEmpty(imageUrl)) {
            sp.setImageUrl(imageUrl);
        }
        String site = null;
        String siteUrl = null;
        if (!TextUtils.isEmpty(site))
            sp.setSite(site);
        if (!TextUtils.isEmpty(siteUrl))
            sp.setSiteUrl(siteUrl);

        Platform platform = ShareSDK.getPlatform(QZone.NAME);
        platform.setPlatformActionListener(listener);
        platform.share(sp);
    }

    // Builds the share dialog with one click listener for every enabled option. The two layouts
    // set to GONE have no listener. Touching outside the dialog closes it.
    public static void showShareDialog(Activity activity) {
        final PlatformActionListener listener = shareListener;
        final Dialog dialog = new Dialog(activity, R.style.Theme_Csld_Dialog_Transparent);
        LinearLayout rootView = (LinearLayout) LayoutInflater.from(activity).inflate(
                R.layout.dialog_share, null);
        View.OnClickListener onClickListener = new ShareDialogClickListener(activity, listener, dialog);
        rootView.findViewById(R.id.dialog_share_wechatmoments_layout)
                .setOnClickListener(onClickListener);
        rootView.findViewById(R.id.dialog_share_wechat_layout)
                .setOnClickListener(onClickListener);
        rootView.findViewById(R.id.dialog_share_qq_layout)
                .setOnClickListener(onClickListener);
        rootView.findViewById(R.id.dialog_share_qzone_layout)
                .setOnClickListener(onClickListener);
        rootView.findViewById(R.id.dialog_share_tencentweibo_layout)
                .setVisibility(View.GONE);
        rootView.findViewById(R.id.dialog_share_sinaweibo_layout)
                .setOnClickListener(onClickListener);
        rootView.findViewById(R.id.dialog_share_renren_layout).setVisibility(
                View.GONE);
        rootView.findViewById(R.id.dialog_share_copy_layout).setOnClickListener(
                onClickListener);
        rootView.findViewById(R.id.dialog_share_qr)
                .setOnClickListener(onClickListener);

        dialog.setContentView(rootView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private static String buildShareUrl() {
        String url = null;
        // With a helper present, the query carries the user id and the current time in
        // milliseconds, e.g. "src=<userId>&t=<millis>". The timestamp makes each built URL
        // distinct.
        if (MyApplication.appHelper != null)
            url = ServerApi.getShareUrl("src="
                    + MyApplication.appHelper.userId + "&t="
                    + System.currentTimeMillis());
        else
            url = ServerApi.getShareUrl("t=" + System.currentTimeMillis());
        return url;
    }

    // Asks the server to shorten a freshly built URL. Only a non-empty reply replaces shareUrl, so
    // a failed or empty reply keeps the previous value. Until the reply arrives, getShareUrl keeps
    // returning built long URLs.
    public static void fetchShareUrl() {
        AsyncHttpResponseHandler callback = new AsyncHttpResponseHandler() {
            public void onSuccess(String content) {
                super.onSuccess(content);
                if (!TextUtils.isEmpty(content))
                    shareUrl = content;
            }
        };
        ServerApi.shortenUrl(buildShareUrl(), callback);
    }

    public static String getShareUrl() {
        String url;
        if (!TextUtils.isEmpty(shareUrl))
            url = shareUrl;
        else
            url = buildShareUrl();
        return url;
    }

    @SuppressWarnings("deprecation")
    public static void copyText(Context context, String text) {
        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(text);
        Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
    }

    public static void copyShareUrl(Context context) {
        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(getShareUrl());
        Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
    }

	// Passes the text straight to AndroidUtils.showImagePreview; the dialog's QR option sends the
	// app helper's qrUrl here.
	public static void shareTextViaApp(Context context, String text) {
		AndroidUtils.showImagePreview(context, text);
	}

	// Opens an SMS composer with no recipient and the random text plus link as the body. A missing
	// SMS app and any other exception each end in an alert instead of propagating. The tracking
	// event is sent only outside test mode.
	public static void sendInviteSms(Context self) {
		String message = ShareHelper.randomShareText() + "\n"
				+ ShareHelper.getShareUrl();
		try {
			Uri uri = Uri.parse("smsto:");
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			it.putExtra("sms_body", message);
			AndroidUtils.startIntentWithDefaultPackage(self, it);
			if (DataPool.isNotTestMode()) {
				DebugLogger.trackEvent(self, "o_inviteFriend");
			}
		} catch (ActivityNotFoundException e) {
			UIUtils.alert(self, "未发现可用的短信应用");
		} catch (Exception e) {
			UIUtils.alert(self, "短信分享出错:" + e.getMessage());
		}
	}

	public static void shareToWechatTimeline(Context context, String message,
			ArrayList<Uri> images) {
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			ComponentName comp = new ComponentName("com.tencent.mm",
					"com.tencent.mm.ui.tools.ShareToTimeLineUI");
			intent.setComponent(comp);
			intent.setType("text/plain");
			intent.putExtra("android.intent.extra.TEXT", message);
			intent.putExtra("Kdescription", message);
			if (images != null && images.size() > 0) {
				intent.setType("image/*");
				intent.setAction(android.content.Intent.ACTION_SEND_MULTIPLE);
				intent.putExtra(Intent.EXTRA_STREAM, images);
			}
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			UIUtils.alert(context, "未安装微信");
		}
	}

	public static void shareImageToWechat(Context context, String message) {
		try {
			Intent it = new Intent(Intent.ACTION_SEND);
			ComponentName comp = new ComponentName("com.tencent.mm",
					"com.tencent.mm.ui.tools.ShareImgUI");
			it.setComponent(comp);
			it.setType("image/*");
			it.putExtra("android.intent.extra.TEXT", message);
			context.startActivity(it);
		} catch (ActivityNotFoundException e) {
			UIUtils.alert(context, "未安装微信");
		}
	}

	// Lets the user pick any app that accepts plain text, sharing the random text and link with a
	// fixed subject.
	public static void shareInviteChooser(Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		intent.putExtra(Intent.EXTRA_TEXT, randomShareText() + "\n"
				+ getShareUrl());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(Intent.createChooser(intent, "分享"));
	}

	// Same chooser as shareInviteChooser but with caller-supplied text.
	public static void shareTextChooser(Context context, String message) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		intent.putExtra(Intent.EXTRA_TEXT, message);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(Intent.createChooser(intent, "分享"));
	}
}
