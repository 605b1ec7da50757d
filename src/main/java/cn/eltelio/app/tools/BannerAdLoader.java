/*
 * Wraps one reusable interstitial ad tied to an activity, plus a helper that adds banner views.
 * The constructor builds the interstitial, attaches a listener and starts a load at once. show
 * displays the ad only when it is ready and otherwise begins another load; each dismissal also
 * starts a fresh load, so a later show usually finds an ad ready. addBanner makes a new banner for
 * each call and adds it to the given container; its listener does nothing beyond passing each
 * event to L.w.
 */
package cn.eltelio.app.tools;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.xd.sdk.utils.L;

import org.json.JSONObject;

/**
 * Baidu interstitial and banner ads.
 */
public final class BannerAdLoader {
    /**
     * Host for both ad kinds: the interstitial is shown in it and banners are created with it.
     */
    private Activity activity;

    private com.baidu.mobads.InterstitialAd interstitialAd;

    public BannerAdLoader(Activity activity) {
        this.activity = activity;

        // The interstitial placement id is a fixed string here, while banners take theirs as a
        // parameter.
        interstitialAd = new InterstitialAd(this.activity, "YOUR_AD_PLACE_ID");
        interstitialAd.setListener(new InterstitialAdListener() {
            @Override
            public void onAdReady() {
                Log.i("InterstitialAd", "onAdReady");
            }

            @Override
            public void onAdPresent() {
                Log.i("InterstitialAd", "onAdPresent");
            }

            @Override
            public void onAdClick(InterstitialAd arg0) {
                Log.i("InterstitialAd", "onAdClick");
            }

            @Override
            public void onAdDismissed() {
                Log.i("InterstitialAd", "onAdDismissed");
                // Reloads after each dismissal, so a following show() can find an ad ready without
                // waiting.
                interstitialAd.loadAd();
            }

            @Override
            public void onAdFailed(String arg0) {
                // No retry happens here; the next show() call starts a new load when no ad is
                // ready.
                Log.i("InterstitialAd", "onAdFailed");
            }

        });
        interstitialAd.loadAd();

    }


    /**
     * Never waits: when no ad is ready the call only starts a load and shows nothing, so a caller
     * must call again later.
     */
    public final void show() {
        if (interstitialAd.isAdReady()) {
            interstitialAd.showAd(activity);
        } else {
            interstitialAd.loadAd();
        }
    }

    public final void addBanner(ViewGroup container, String adid) {

        AdView adView = new AdView(activity, adid);
        adView.setListener(new AdViewListener() {
            @Override
            public void onAdSwitch() {
                L.w("onAdSwitch");
            }

            @Override
            public void onAdShow(JSONObject info) {
                // 广告已经渲染出来
                L.w("onAdShow " + info.toString());
            }

            @Override
            public void onAdReady(AdView adView) {
                // 资源已经缓存完毕，还没有渲染出来
                L.w("onAdReady " + adView);
            }

            @Override
            public void onAdFailed(String reason) {
                L.w("onAdFailed " + reason);
            }

            @Override
            public void onAdClick(JSONObject info) {
                // 用户点击了此AdView
                L.w("onAdClick " + info.toString());
            }
        });
        // RelativeLayout.LayoutParams is used whatever the container's type; the banner fills the
        // width and takes its own height.
        container.addView(adView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

    }


}
