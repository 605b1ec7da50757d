package unnamed;

import android.content.Context;

import com.xd.sdk.download.AppDownloadManager;

public final class PackageUtil {

    public static boolean isInstalled(Context context, String packageName) {
        // Null or empty names count as not installed, and the download manager is not asked.
        if (packageName == null || packageName.length() == 0) {
            return false;
        }
        return AppDownloadManager.isPackageNameInstalled(packageName);
    }
}
