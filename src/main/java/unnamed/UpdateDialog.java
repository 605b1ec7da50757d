package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import cn.eltelio.fx.R;

public final class UpdateDialog {

	@SuppressWarnings("deprecation")
	public static void showUpdateDialog(Context context,
			CharSequence message, CharSequence title,
			final DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {

		// Showing a dialog on a finishing Activity can fail with a bad window token, so the call
		// is skipped.
		if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
			return;
		}

		final Dialog dialog = new Dialog(context, R.style.custom_dialog);
		dialog.setContentView(R.layout.dialog_update);
		((TextView) dialog.findViewById(R.id.title)).setText(message);
		((TextView) dialog.findViewById(R.id.text)).setText(title);
		View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any click that is not the ok button counts as negative.
                int result = DialogInterface.BUTTON_NEGATIVE;
                // With no click listener the buttons do nothing, and the dialog closes only by
                // cancelling.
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
		dialog.setOnCancelListener(cancelListener);
		dialog.show();

	}
}
