/*
 * Shows one task item's web content in a LockWebView, opened from the lock screen for items of
 * type 7. The item arrives as a serializable intent extra, and the activity finishes at once
 * without it. When the web view reports status 2 and the item is still available, the primary
 * reward is reported. On success, or on a -2 result, the item is marked claimed and LockManager is
 * disabled. Back and close let the web view handle navigation first, and every exit goes through
 * finish, which releases the web view.
 */
package cn.eltelio.zqb;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.eltelio.network.ApiCallback2;
import cn.eltelio.network.ServerApi;
import cn.eltelio.app.tools.BannerAdLoader;
import cn.eltelio.app.tools.LockManager;
import cn.eltelio.app.tools.NotificationHelper;
import cn.eltelio.account.view.LockWebView;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;

import kf156.application.MyActivity;

import unnamed.DialogMessage;
import unnamed.LockTaskItem;
import unnamed.ShareHelper;

public class LockScreenWebActivity extends MyActivity {
    public BannerAdLoader webHelper;
    private LockWebView titleBar;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        public final void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        public final void onClick(View v) {
            ShareHelper.showShareDialog(LockScreenWebActivity.this);
        }
    };

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        public final void onClick(View v) {
            // Closes only when there is no web view or it does not consume the back step.
            if(titleBar==null ? true : !titleBar.handleBack()) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final LockTaskItem item = (LockTaskItem) getIntent().getSerializableExtra(LockTaskItem.TAG);
        if(item==null) {finish(); return;}

        webHelper = new BannerAdLoader(this);
        if(titleBar==null) titleBar = new LockWebView(this, backClickListener, closeClickListener, shareClickListener);
        titleBar.setStatusListener(new LockWebView.StatusListener() {
            @Override
            public void onStatusChanged(int finished) {
                // Only status 2 starts a report, and only while getPrimaryReward is positive;
                // network failures leave the item claimable.
                if(finished==2) {
                    if(getPrimaryReward(item) > 0) {
                        ServerApi.syncTaskReport(new ApiCallback2(LockScreenWebActivity.this) {
                            @Override
                            public void applyResponse(DialogMessage result) {
                                super.applyResponse(result);
                                LockManager.getInstance().markDisposed(item);
                                LockManager.getInstance().disable();
                                NotificationHelper.showNotification(LockScreenWebActivity.this, result.message);
                            }

                            @Override
                            public void handleResult(DialogMessage result) {
                                super.handleResult(result);
                                // A -2 result is treated like success for bookkeeping, but no
                                // notification is shown.
                                if(result.code==-2) {
                                    LockManager.getInstance().markDisposed(item);
                                    LockManager.getInstance().disable();
                                }
                            }

                            @Override
                            public void onFailure(HttpFailureException ex) {
                            }
                        }, item.adType, item.itemId, item.packageName, item.lockMode, 1);
                    }
                }
            }
        });

        if(!TextUtils.isEmpty(item.appName) && item.appName.toLowerCase().contains("")) {
            titleBar.showFlowView(true, shareClickListener);
        } else titleBar.showFlowView(false, null);

        // The web view is loaded before it becomes the content view.
        titleBar.load(item.taskName, item.appName, item.dismissed);
        setContentView(titleBar);
    }

    /**
     * Mirrors LockScreenActivity's check: lockMode while the item is available, otherwise 0.
     */
    public static int getPrimaryReward(LockTaskItem item) {
        return LockManager.getInstance().isItemAvailable(item) ? item.lockMode : 0;
    }

    @Override
    public void finish() {
        // Back, close and the lock-screen paths all end here, so the web view is released on every
        // exit.
        if(titleBar != null) titleBar.release(); super.finish();
    }

    @Override
    public void onBackPressed() {
        if(titleBar==null ? true : !titleBar.handleBack()) {
            finish();
        }
    }
}
