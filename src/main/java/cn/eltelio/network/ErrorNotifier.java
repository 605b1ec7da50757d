/*
 * Callback that parses responses as DialogMessage and then ignores them. Success, error and
 * failure handlers are all empty, and handleResult does not call super, so the parent's dialog and
 * -1002 navigation never run.
 */
package cn.eltelio.network;

import android.content.Context;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;

import unnamed.DialogMessage;

public final class ErrorNotifier extends ApiCallback3<DialogMessage> {
	public ErrorNotifier(Context context) {
		super(context);
		setResponseType(DialogMessage.class);
	}

	@Override
	public final void onSuccessData(DialogMessage data) {
	}
	
	@Override
	public final void handleResult(DialogMessage result) {
	}
	
	@Override
	public final void onFailure(HttpFailureException e) {
	}
	
}
