/*
 * One lock-screen task, read from short JSON keys and Serializable. canShow requires all three
 * checks: the task is not closed, the current hour is listed in timeRange, and isShowAllowed
 * passes. isShowAllowed passes whenever timeRange is empty, and otherwise only after markShown.
 * iconUrl holds comma-separated URLs: getFirstIconUrl and isIconCached use the first one, and
 * rotateIcons moves the first available one to the front.
 */
package unnamed;

import android.text.TextUtils;

import com.xd.sdk.utils.JsonUtils;
import com.xd.sdk.utils.L;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class LockTaskItem implements Serializable {
    public static String TAG = "LockTaskItem";

    @JsonField(value = "id")
    public long itemId;

    @JsonField(value = "c")
    private boolean closed;

    @JsonField(value = "s")
    public boolean shown;

    /**
     * Has no JSON key, so it is only set in code.
     */
    public boolean dismissed;

    @JsonField(value = "pn")
    public String packageName;

    @JsonField(value = "ap")
    public String appName;

    @JsonField(value = "rm")
    public int remainMinutes;

    @JsonField(value = "tn")
    public String taskName;

    @JsonField(value = "iu")
    public String iconUrl;

    @JsonField(value = "at")
    public int adType;

    @JsonField(value = "f")
    public boolean fullScreen;

    @JsonField(value = "lm")
    public int lockMode;

    @JsonField(value = "t")
    public String timeRange;

    @JsonField(value = "e")
    public int enabledFlag; // 1 = enable

    public final boolean canShow() {
        // Logs the three checks in the same order they are combined below.
        L.w(!closed + " " + isInTimeRange() + " " + isShowAllowed());
        return !closed && isInTimeRange() && isShowAllowed();
    }

    public final boolean isShowAllowed() {
        // An empty timeRange means there is no hour restriction, so the shown flag is not needed.
        if (TextUtils.isEmpty(this.timeRange)) {
            return true;
        }
        return shown;
    }

    public final void markShown() {
        this.shown = true;
    }

    public final boolean isEnabled() {
        return enabledFlag == 1;
    }

    public final void setClosed(boolean closed) {
        this.closed = closed;
    }

    public final boolean isClosed() {
        return closed;
    }

    public final boolean isInTimeRange() {
        boolean canShow = false;
        // An empty timeRange gives null and any hour passes. A value made only of commas splits to
        // an empty array and passes too.
        String[] timeRanges = TextUtils.isEmpty(this.timeRange) ? null
                : this.timeRange.split(",");
        if (timeRanges == null || timeRanges.length == 0) {
            L.w(this.taskName + " " + "time=" + timeRange + "canShow ");
            return true;
        }
        // HH gives a two-digit 24-hour clock. The leading zero is removed so that "09" matches an
        // entry "9", and "00" becomes "0".
        SimpleDateFormat myFmt1 = new SimpleDateFormat("HH");
        String strDate = myFmt1.format(new Date());
        if (strDate.startsWith("0"))
            strDate = strDate.substring(1, strDate.length());
        // Entries are compared as exact strings, so "09" or " 9" with a space never match.
        for (int i = 0; i < timeRanges.length; i++) {
            if (strDate.equals(timeRanges[i])) {
                canShow = true;
                break;
            }
        }
        L.w(this.taskName + " " + "time=" + timeRange + " "
                + (canShow ? "canShow " : "notShow "));
        return canShow;
    }

    @Override
    public final String toString() {
        return JsonUtils.toJson(this);
    }

    public final String getFirstIconUrl() {
        // Text before the first comma, or an empty string when iconUrl is null or empty.
        return TextUtils.isEmpty(iconUrl) ? "" : iconUrl.split(",")[0];
    }

    public final boolean isIconCached() {
        return BitmapCache.getInstance().isCached(getFirstIconUrl());
    }

    // Moves the first available icon url to the front, keeping the rest in cyclic order
    public final boolean rotateIcons() {
        boolean canRotate = false;
        if (!TextUtils.isEmpty(iconUrl)) {
            String[] urls = iconUrl.split(",");
            for (int i = 0; i < urls.length; i++) {
                BitmapCache.getInstance();
                if (ImageStore.isAvailable(new ImageRequest(urls[i], null, false))) {
                    String newUrl = urls[i];
                    // Example: for urls a,b,c with b the first available, the result is b,c,a.
                    // When a is available, the order stays the same and the method still returns
                    // true.
                    for (int j = 1; j < urls.length; j++) {
                        newUrl += "," + urls[(i + j) % urls.length];
                    }
                    this.iconUrl = newUrl;
                    canRotate = true;
                    break;
                }
            }
        }
        // False when iconUrl is empty or no URL is available; iconUrl is then left as it was.
        return canRotate;
    }
}
