/*
 * Turns raw HTTP response strings into typed objects with JsonUtils. A success body is posted as
 * message 200 and, on the handler's thread, passes preprocessSuccess and is parsed into T. It then
 * goes to onSuccessData, or to onFailure when nothing results. An error body passes
 * preprocessFailure, is parsed into E and goes to onFailureData, falling back to the two-argument
 * onFailure if that throws or the body is null. Types come from the setters or, when unset, from
 * the direct superclass's generic arguments.
 */
package cn.eltelio.network;

import android.os.Message;

import com.xd.sdk.network.AsyncHttp.AsyncHttpResponseHandler;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.JsonUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class TypedResponseHandler<T, E> extends AsyncHttpResponseHandler {
    /**
     * Set by setResponseType, or lazily by resolveTypes on the first success.
     */
    private Type responseType;
    private Type errorType;

    public final void setErrorType(Type errorType) {
        this.errorType = errorType;
    }

    public final void setResponseType(Type responseType) {
        this.responseType = responseType;
    }

    /**
     * Reads the direct superclass's arguments: an anonymous ApiCallback3<GoodsInfo> gives
     * GoodsInfo as the response type. It replaces whichever types it finds, even one already set.
     */
    private void resolveTypes() {
        Type superclass = getClass().getGenericSuperclass();
        if (superclass != null && superclass instanceof ParameterizedType) {
            Type[] types = ((ParameterizedType) superclass).getActualTypeArguments();

            if (types != null) {
                if (types.length > 0) {
                    responseType = types[0];
                }

                // A single argument sets only the response type; the error type comes from here
                // only when there are exactly two.
                if (types.length == 2) {
                    errorType = types[1];
                }
            }
        }
    }

    public void onSuccessData(T data) {

    }

    @Override
    public void onFailure(HttpFailureException e) {

    }

    public void onFailureData(HttpFailureException e, E errorData) {
    }

    @Override
    protected void sendSuccessMessage(String responseBody) {
        try {
            // If posting the message throws, the same body goes down the failure path instead.
            sendMessage(obtainMessage(200, responseBody));
        } catch (Exception e) {
            sendFailureMessage(new HttpFailureException(e), responseBody);
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 200:
                // When preprocessSuccess returns null, parsing is skipped and onFailure receives
                // an empty exception.
                String responeStr = preprocessSuccess((String) msg.obj);
                T data = null;
                if (responeStr != null) {
                    if (responseType == null) {
                        resolveTypes();
                    }

                    data = (T) JsonUtils.getJson(responeStr, responseType);
                }

                if (data != null) {
                    onSuccessData(data);
                } else {
                    // Also reached when the body parses to null, so onSuccessData never receives
                    // null.
                    onFailure(new HttpFailureException());
                }
                break;
            default:
                // Other message codes go to the base class.
                super.handleMessage(msg);
                break;
        }

    }

    protected String preprocessSuccess(String responseBody) {
        return responseBody;
    }

    protected String preprocessFailure(String responseBody) {
        return responseBody;
    }

    @Override
    protected void handleFailureMessage(HttpFailureException error, String responseBody) {
        // A null body skips preprocessing and reports the failure with "" as its content.
        if (responseBody != null) {
            try {
                String content = preprocessFailure(responseBody);
                E data = null;
                if (content != null) {
                    if (errorType == null) {
                        resolveTypes();
                    }

                    data = (E) JsonUtils.getJson(content, errorType);
                }
                onFailureData(error, data);
            } catch (Exception e) {
                e.printStackTrace();
                onFailure(error, responseBody);
            }
        } else {
            onFailure(error, "");
        }
    }

}
