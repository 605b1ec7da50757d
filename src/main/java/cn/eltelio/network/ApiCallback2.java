/*
 * Callback for requests whose success and error bodies both parse as DialogMessage. A parsed
 * success goes to applyResponse, which saves the previous assets, copies each non-negative counter
 * and non-empty URL into MyApplication.appHelper, and tells the main screen about the change.
 * Error bodies get the parent's dialog and -1002 handling, plus a -1 case that clears user info,
 * returns to the main activity and opens registration. Failures with no parsable body show a toast
 * with the status code and message.
 */
package cn.eltelio.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.eltelio.app.tools.DataPool;
import cn.eltelio.zqb.MainActivity;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.UIUtils;

import kf156.application.MyApplication;

import unnamed.DialogMessage;

public abstract class ApiCallback2 extends ApiCallback3<DialogMessage> {

    public ApiCallback2(Context context) {
        super(context);
        // Set explicitly because resolveTypes finds no generic arguments on subclasses of this
        // non-generic class.
        setResponseType(DialogMessage.class);
    }

    @Override
    public final void onSuccessData(DialogMessage data) {
        applyResponse(data);
    }

    @Override
    public void onFailure(HttpFailureException e) {
        UIUtils.showToast("网络错误 code=" + e.getStatusCode() + ":" + e.getMessage());

    }

    @Override
    public void handleResult(DialogMessage result) {
        super.handleResult(result);

        // Runs after the parent call, so the dialog is already shown before the screen switches.
        if (result.code == -1) {
            //未登录
            if (DataPool.userInfo != null) {
                DataPool.userInfo.clear();
            }

            // Only a non-main activity is finished; the existing main activity is first brought to
            // the front with REORDER_TO_FRONT rather than recreated.
            if (getContext() instanceof Activity && !(getContext() instanceof MainActivity)) {

                if (MainActivity.instance != null) {
                    final Intent intent = new Intent(getContext(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    getContext().startActivity(intent);
                }

                ((Activity) getContext()).finish();
            }

            if (MainActivity.instance != null) {
                MainActivity.instance.showRegisterView(true);
            }
            return;
        }
    }

    public void applyResponse(DialogMessage result) {
        // The previous assets are saved before any overwrite, so updateHomeOffset can receive both
        // the old and new values.
        MyApplication.appHelper.setLastAssets(MyApplication.appHelper.getAssets());


        //基准值设为服务返回的值
        if (result.adSeconds >= 0) {
            MyApplication.appHelper.setAssets(result.adSeconds);
        }
        // A negative field leaves the stored value unchanged: with adSeconds -1 and totalSeconds
        // 30, only the total is updated.
        if (result.totalSeconds >= 0) {
            MyApplication.appHelper.setTotalSum(result.totalSeconds);
        }

        if (result.expireDays >= 0) {
            MyApplication.appHelper.experience = result.expireDays;
        }

        if (!TextUtils.isEmpty(result.actionUrl)) {
            MyApplication.appHelper.affiliate = result.actionUrl;
        }


        // Skipped when no main activity instance exists; the stored values are updated regardless.
        if (MainActivity.instance != null) {
            MainActivity.instance.updateHomeOffset(MyApplication.appHelper.getLastAssets(), MyApplication.appHelper.getAssets());
        }
    }

}
