package kf156.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.xd.sdk.BaseApplication;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.BitmapCache;

/** J1: the manifest's Application sets up storage, the crash log, the download folder and the image cache. */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

	@Test
	public void processStartSetsUpStorageDownloadsAndImageCache() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof MyApplication);
		assertSame(app, BaseApplication.getInstance());

		String zqb = Environment.getExternalStorageDirectory() + "/zqb/";
		assertTrue(MyApplication.useExternalStorage);
		assertEquals(zqb + "cache/", BaseApplication.BaseAppConfig.ImageCachedPath);
		assertEquals(zqb + "log/", BaseApplication.BaseAppConfig.CrashLogPath);
		assertTrue(new File(zqb + "app/").isDirectory()); // the download manager's folder
		assertEquals(app.getFilesDir().getPath() + "/img/", BitmapCache.getCacheDir());
	}
}
