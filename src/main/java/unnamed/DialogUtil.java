package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import com.xd.sdk.utils.UIUtils;

/**
 * Static dialog helpers built on the SDK's UIUtils.
 */
public final class DialogUtil {

    /**
     * A message dialog with one button; nothing is shown on a finishing activity (UIUtils.alert).
     */
    public static void showDialog(Context context, String msg, String positiveText,
            DialogInterface.OnClickListener listener) {
        UIUtils.alert(context, msg, positiveText, listener);
    }
}
