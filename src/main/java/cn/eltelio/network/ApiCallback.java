/*
 * Variant of ApiCallback2 whose success handling only stores the response's dialogBlockRatio
 * through setDbBalance. It does not call super, so the parent's assets, totals and home-screen
 * update are skipped.
 */
package cn.eltelio.network;

import android.content.Context;

import kf156.application.MyApplication;

import unnamed.DialogMessage;

public abstract class ApiCallback extends ApiCallback2 {
    public ApiCallback(Context context) {
        super(context);
    }

    @Override
    public void applyResponse(DialogMessage result) {
        MyApplication.appHelper.setDbBalance(result.dialogBlockRatio);
    }
}
