package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class DialogUtil {

    /**
     * A message dialog with one button; nothing is shown on a finishing activity.
     */
    public static void showDialog(Context context, String msg, String positiveText,
            DialogInterface.OnClickListener listener) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context).setMessage(msg)
                .setPositiveButton(positiveText, listener).show();
    }
}
