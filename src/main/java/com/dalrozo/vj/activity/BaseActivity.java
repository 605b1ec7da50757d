/*
 * Provides the shared startup sequence and one reusable loading dialog for the screens that extend
 * it. onCreate applies the theme, initialises preferences and inflates the subclass layout. It
 * then calls initViews before initData, so views are bound before a subclass uses them.
 * showLoading and hideLoading show and dismiss a single dialog that is built only once.
 */
package com.dalrozo.vj.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import com.dalrozo.vj.listener.ActivityListener;
import com.dalrozo.vj.utils.PrefsUtils;
import com.dalrozo.vj.utils.ResUtils;

/**
 * Base activity.
 */
public abstract class BaseActivity extends Activity implements OnClickListener {

    public static ActivityListener activityListener = new ActivityListener();

    public boolean busy = false;
    public Activity activity;

    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated views pick it up.
        setTheme(ResUtils.getStyleId(this, "vj_falemeTheme"));
        // Preferences are initialised before getLayoutId because subclasses read them there;
        // MyincomeActivity picks its layout from the stored token.
        PrefsUtils.init(this);
        setContentView(getLayoutId());
        initViews();
        initData();
    }

    public abstract int getLayoutId();

    @Override
    public void onClick(View v) {
    }

    public abstract void initViews();

    public abstract void initData();

    /**
     * Returns early if the dialog is already showing, so repeated calls never stack dialogs. The
     * dialog is created on first use and reused afterwards; back can cancel it but a touch outside
     * cannot.
     */
    public void showLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }

        if (loadingDialog == null) {
            loadingDialog = new Dialog(this, ResUtils.getStyleId(this, "vj_loading_dialog"));
            loadingDialog.setContentView(LayoutInflater.from(this).inflate(ResUtils.getLayoutId(this, "vj_dialog_layout"), null));
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
