/*
 * Shows the update layout in two ways. An instance keeps its own Dialog: ok may open a URL, and
 * the confirm listener then decides whether it closes. The static showUpdateDialog is
 * self-contained. It reports the pressed button to a DialogInterface listener as BUTTON_POSITIVE
 * or BUTTON_NEGATIVE, then closes. Both return without showing anything when the Activity is
 * finishing.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.eltelio.fx.R;

public final class UpdateDialog {

	private final Activity activity;
	private final String title;
	private final String message;
	private final String url;
	private final boolean force;
	/**
	 * Optional, and may be set before or after showDialog because the ok handler reads it at click
	 * time.
	 */
	private View.OnClickListener confirmListener;
	/**
	 * Null until showDialog runs. Each showDialog call replaces it, so dismiss only reaches the
	 * most recent dialog.
	 */
	private Dialog dialog;

	/**
	 * An update prompt: ok opens url (the new version's download) and then calls the confirm
	 * listener; with force there is no cancel button and back does not close it.
	 */
	public UpdateDialog(Activity activity, String title, String message, String url, boolean force) {
		this.activity = activity;
		this.title = title;
		this.message = message;
		this.url = url;
		this.force = force;
	}

	public void setConfirmListener(View.OnClickListener listener) {
		this.confirmListener = listener;
	}

	public void showDialog() {
		// Avoids attaching a dialog window to an Activity that is already finishing.
		if (activity.isFinishing()) {
			return;
		}
		dialog = new Dialog(activity, R.style.custom_dialog);
		dialog.setContentView(R.layout.dialog_update);
		((TextView) dialog.findViewById(R.id.title)).setText(title);
		((TextView) dialog.findViewById(R.id.text)).setText(message);
		dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(url)) {
					AndroidUtils.openUrl(activity, url);
				}
				// With a listener set, the dialog stays open unless the listener closes it. This
				// keeps a forced update on screen after the URL opens.
				if (confirmListener != null) {
					confirmListener.onClick(v);
				} else {
					dismiss();
				}
			}
		});
		View cancel = dialog.findViewById(R.id.cannel);
		// Forced mode removes the cancel button and blocks back-key and outside-touch cancel, so
		// ok is the only way forward.
		if (force) {
			cancel.setVisibility(View.GONE);
			dialog.setCancelable(false);
		} else {
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
		dialog.show();
	}

	/**
	 * Does nothing before showDialog or once the dialog is already closed.
	 */
	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@SuppressWarnings("deprecation")
	public static void showUpdateDialog(Context context,
			CharSequence title, CharSequence message,
			final DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {

		// Only Activity contexts are checked for finishing; other contexts go straight to building
		// the dialog.
		if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
			return;
		}

		final Dialog dialog = new Dialog(context, R.style.custom_dialog);
		dialog.setContentView(R.layout.dialog_update);
		((TextView) dialog.findViewById(R.id.title)).setText(title);
		((TextView) dialog.findViewById(R.id.text)).setText(message);
		View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Defaults to negative, so an id matching neither case is reported as cancel. With
                // no clickListener the buttons do nothing and the dialog stays open.
                int result = DialogInterface.BUTTON_NEGATIVE;
                if (clickListener != null) {
                    switch (v.getId()) {
                        case R.id.cannel:
                            result = DialogInterface.BUTTON_NEGATIVE;
                            break;
                        case R.id.ok:
                            result = DialogInterface.BUTTON_POSITIVE;
                            break;
                    }
                    clickListener.onClick(dialog, result);
                    dialog.dismiss();
                }
            }
        };
		((TextView) dialog.findViewById(R.id.cannel)).setOnClickListener(onClickListener);
		((TextView) dialog.findViewById(R.id.ok)).setOnClickListener(onClickListener);
		// Fires on back or outside-touch cancel only. Button taps close through dismiss, which
		// does not call the cancel listener.
		dialog.setOnCancelListener(cancelListener);
		dialog.show();

	}
}
