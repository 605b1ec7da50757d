package cn.eltelio.network;

import android.content.Context;

import unnamed.DialogMessage;

/**
 * Command reply: onSuccess gets the DialogMessage of a 2xx reply (after the coin values are
 * applied), onError the DialogMessage of an error reply.
 */
public abstract class DialogMessageCallback extends ApiCallback2 {

    /**
     * The context goes to ApiCallback2 unchanged; this class adds only the routing of 2xx and
     * error replies.
     */
    public DialogMessageCallback(Context context) {
        super(context);
    }

    @Override
    public void applyResponse(DialogMessage result) {
        // The base class applies the coin values first, so onSuccess already sees the updated
        // balance.
        super.applyResponse(result);
        onSuccess(result);
    }

    @Override
    public void handleResult(DialogMessage result) {
        onError(result);
    }

    public abstract void onSuccess(DialogMessage dm);

    /**
     * Overriding onError without calling super skips ApiCallback2's default error handling.
     */
    public void onError(DialogMessage dm) {
        super.handleResult(dm);
    }
}
