package kf156.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.xd.sdk.BaseApplication;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import unnamed.BitmapCache;

/** The manifest's Application sets up the storage folders, the crash log (its handler), the downloads and the image cache. */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

	/**
	 * Without external storage everything lives in the cache folder; with it, under /zqb/ on the external storage. A crash
	 * of any thread leaves its log in the crash folder.
	 */
	@Test
	public void processStartSetsUpStorageCrashLogDownloadsAndImageCache() throws Exception {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		assertSame(app, BaseApplication.getInstance());
		// The process start Robolectric ran saw no mounted card, so everything went to the cache
		// folder.
		assertFalse(MyApplication.useExternalStorage);
		assertEquals(app.getCacheDir().getPath() + "/zqb/cache/", BaseApplication.BaseAppConfig.ImageCachedPath);
		assertEquals(app.getCacheDir().getPath() + "/", BaseApplication.BaseAppConfig.CrashLogPath);
		// The bitmap cache lies in the files folder, not the cache folder.
		assertEquals(app.getFilesDir().getPath() + "/img/", BitmapCache.getCacheDir());
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		crashing.start();
		// The join ensures the crash handler has written its log before the folder is listed.
		crashing.join();
		// The prefix is matched as the handler writes it.
		String[] logs = app.getCacheDir().list((dir, name) -> name.startsWith("CRACH_") && name.endsWith(".cr"));
		// There is exactly one log, for the one crash.
		assertEquals(1, logs.length);
		assertTrue(new String(Files.readAllBytes(new File(app.getCacheDir(), logs[0]).toPath())).contains("boom"));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// onCreate runs again on the same instance and sets the static paths anew for the mounted
		// state.
		app.onCreate(); // the next process start, with a card mounted
		String zqb = Environment.getExternalStorageDirectory() + "/zqb/";
		assertTrue(MyApplication.useExternalStorage);
		assertEquals(zqb + "cache/", BaseApplication.BaseAppConfig.ImageCachedPath);
		assertEquals(zqb + "log/", BaseApplication.BaseAppConfig.CrashLogPath);
		assertTrue(new File(zqb + "app/").isDirectory()); // the download manager's folder
	}
}
