package cn.eltelio.network;

import android.text.TextUtils;

import cn.eltelio.app.tools.EncryptHelpr;

import com.xd.sdk.network.AsyncHttp.AsyncHttpResponseHandler;
import com.xd.sdk.utils.L;

/**
 * Plain-text reply handler: the encrypted 2xx body is decrypted before onSuccess(String) gets it.
 */
public abstract class StringCallback extends AsyncHttpResponseHandler {

    @Override
    protected void handleSuccessMessage(String responseBody) {
        if (!TextUtils.isEmpty(responseBody)) {
            responseBody = EncryptHelpr.decrypt(responseBody);
            L.i(responseBody);
        }
        super.handleSuccessMessage(responseBody);
    }
}
