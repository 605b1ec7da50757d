package com.xd.sdk.download;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;
import com.xd.sdk.utils.FileUtils;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Await;
import unnamed.AppVersion;
import unnamed.ProgramRecord;

@RunWith(RobolectricTestRunner.class)
public class AppDownloadManagerTest {

	@Test
	public void downloadsAnApkIntoItsFolderReportingProgressAndCompletion() throws Exception {
		// 48 KiB of random bytes from a fixed seed keeps the run repeatable, and the byte
		// comparison at the end catches any truncated or reordered copy.
		byte[] apk = new byte[48 * 1024];
		new Random(7).nextBytes(apk);
		// Port 0 lets the system pick a free port; the download URL reads it back.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/demo.apk", ex -> {
			ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
			// With a fixed length, the response carries a Content-Length header.
			ex.sendResponseHeaders(200, apk.length);
			ex.getResponseBody().write(apk);
			ex.close();
		});
		server.start();
		try {
			// MyApplication.onCreate has chosen the folder (AppDownloadManager.init) and asked for the service;
			// Robolectric binds it only to what the test registers.
			Application app = RuntimeEnvironment.getApplication();
			shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppDownloadService.class),
					Robolectric.buildService(AppDownloadService.class).create().get().onBind(null));
			AppDownloadManager.getInstance().serviceDestory(); // a binding left by an earlier test
			AppDownloadManager.getInstance().getAppDownloadService();
			// The main looper is run so the service connection is delivered before the task is
			// added.
			shadowOf(getMainLooper()).idle();

			// A copy-on-write list lets the test read the actions while callbacks may be appending
			// from another thread.
			List<Integer> actions = new CopyOnWriteArrayList<>();
			AppDownloadManager.bindHandler(new AppDownloadHandler() {
				@Override
				public void handlerTask(int action, AppDownloadTaskInfo info) {
					actions.add(action);
				}
			});
			ProgramRecord record = new ProgramRecord();
			record.title = "Demo";
			record.extraBean = new AppVersion();
			record.extraBean.appId = 42;
			record.extraBean.versionName = "1.0";
			record.extraBean.packageName = "com.example.demo";
			record.extraBean.downloadUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/demo.apk";
			AppDownloadTaskInfo info = AppDownloadManager.addTask(record);
			// The wait ends on an error as well, so a failed download shows in the asserts below
			// instead of as a timeout.
			Await.until(() -> actions.contains(AppDownloadManager.ACTION_APP_DOWNLOAD_COMPLETED)
					|| actions.contains(AppDownloadManager.ACTION_APP_DOWNLOAD_ERROR), "the end of the download");

			assertEquals(AppDownloadManager.ACTION_APP_DOWNLOAD_APPEND, (int) actions.get(0));
			assertEquals(AppDownloadManager.ACTION_APP_DOWNLOAD_START, (int) actions.get(1));
			assertTrue(actions.toString(), actions.contains(AppDownloadManager.ACTION_APP_DOWNLOAD_DOWNLOADING));
			assertEquals(AppDownloadManager.ACTION_APP_DOWNLOAD_COMPLETED, (int) actions.get(actions.size() - 1));
			assertFalse(actions.contains(AppDownloadManager.ACTION_APP_DOWNLOAD_ERROR));
			assertEquals(100, info.getDownloadPercent());

			File saved = new File(info.saveFileName);
			// The folder depends on whether external storage was present when the application
			// started.
			String folder = FileUtils.hasExternalStorage() ? Environment.getExternalStorageDirectory() + "/zqb/app"
					: app.getCacheDir().getPath();
			assertEquals(new File(folder), saved.getParentFile());
			assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
			// After completion only the saved file remains; the temporary file is gone.
			assertFalse(new File(info.tempFileName).exists());
		} finally {
			AppDownloadManager.getInstance().serviceDestory(); // later tests bind their own
			server.stop(0);
		}
	}
}
