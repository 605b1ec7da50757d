/*
 * Background thread that runs start-up work in a fixed order. It creates the BannerAdLoader if
 * there is none, downloads the dialog image, adds a launcher shortcut on first run, binds the push
 * account, requests account info and preloads the default share image.
 */
package cn.eltelio.zqb;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import cn.eltelio.fx.R;
import cn.eltelio.app.tools.BannerAdLoader;
import cn.eltelio.app.tools.DataPool;

import com.xd.sdk.images.ImageManager;

import unnamed.ShareHelper;

final class MainActivity$31 extends Thread {
    final MainActivity activity;

	MainActivity$31(MainActivity activity) {
		this.activity = activity;
	}

	@Override
    public final void run() {
        // Reuses an existing tracker, so running this thread again does not replace it.
        if (activity.tracker == null) {
            activity.tracker = new BannerAdLoader(activity);
        }

        activity.downloadDialogImage();

        if (DataPool.isFirstRun()) {
            createShortcut(activity);
        }
        activity.bindPushAccount();
        activity.requestAccountInfo();
        ImageManager.getInstance().loadImage(ShareHelper.defaultImagePath);
    }
    
	private static void createShortcut(Context context) {
        String name = context.getString(R.string.app_name);
        // Sends the launcher's INSTALL_SHORTCUT broadcast, with "duplicate" set to false so the
        // launcher is asked not to add a second icon of the same name.
        final Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        intent.putExtra("duplicate", false);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, R.drawable.icon));

        final Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The shortcut opens SplashActivity as a MAIN/LAUNCHER intent, so tapping it goes through
        // the same entry as the app icon.
        mainIntent.setComponent(new ComponentName(context.getPackageName(), SplashActivity.class.getName()));
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, mainIntent);
        context.sendBroadcast(intent);
    }
}
