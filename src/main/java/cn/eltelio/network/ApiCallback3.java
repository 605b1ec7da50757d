/*
 * Base for app API callbacks that decrypts every body, success or error, with EncryptHelpr before
 * the typed handler parses it; error bodies are parsed as DialogMessage. A parsed error goes to
 * handleResult, which shows its dialog. For code -1002 it also finishes a non-main activity and
 * opens the "todayRecommend" tab. An error without parsed data goes to onFailure.
 */
package cn.eltelio.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.eltelio.app.tools.EncryptHelpr;
import cn.eltelio.zqb.MainActivity;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.L;

import unnamed.DialogMessage;

public abstract class ApiCallback3<T> extends TypedResponseHandler<T, DialogMessage> {

    private Context context;

    /**
     * Re-declared abstract, so each subclass must handle errors that carry no parsed data.
     */
    @Override
    public abstract void onFailure(HttpFailureException e);

    @Override
    public final void onFailureData(HttpFailureException e, DialogMessage errorData) {
        if (errorData == null) {
            onFailure(e);
            return;
        }

        handleResult(errorData);
    }

    public ApiCallback3(Context context) {
        // Only the error type is fixed here; the response type is left to subclasses or to generic
        // resolution.
        super.setErrorType(DialogMessage.class);
        this.context = context;
    }

    public final Context getContext() {
        return context;
    }

    public void handleResult(DialogMessage result) {
        // The dialog is shown for every code, before any navigation.
        result.showDialog(context);

        if (result.code == -1002) {
            if (context instanceof Activity && !(context instanceof MainActivity)) {

                if (MainActivity.instance != null) {
                    final Intent intent = new Intent(context, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(intent);
                }

                ((Activity) context).finish();
            }

            if (MainActivity.instance != null) {
                MainActivity.instance.openTabByName("todayRecommend");
            }
            return;
        }
    }

    @Override
    protected String preprocessSuccess(String content) {
        // decrypt returns "" rather than null on failure, so the parser receives "" for a body
        // that cannot be decrypted.
        final String deContent = EncryptHelpr.decrypt(content);

        L.i(deContent);

        return super.preprocessSuccess(deContent);
    }

    @Override
    final protected String preprocessFailure(String content) {
        L.i(content);

        // Same decryption as the success path; content goes to L.i both before and after it.
        content = EncryptHelpr.decrypt(content);

        L.i(content);

        return super.preprocessFailure(content);
    }

}
