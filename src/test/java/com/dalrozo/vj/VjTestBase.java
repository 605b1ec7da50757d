package com.dalrozo.vj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrozo.vj.activity.QdiActivity;
import com.dalrozo.vj.db.DownloadDao;
import com.dalrozo.vj.listener.IVJAPI;
import com.dalrozo.vj.utils.ResUtils;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.eltelio.zqb.MainActivity;
import testsupport.Await;
import testsupport.LocalBackend;
import unnamed.RewardTask;

/**
 * Shared setup of the partner-wall tests (com.dalrozo.vj, com.valmetra.sdk): the server stand-in, a
 * logged-in user, the permissions a user grants, the module's process-wide statics as in a new process;
 * helpers to open a wall from MainActivity and follow a screen to the one it starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class VjTestBase {
	protected LocalBackend backend;
	protected Application app;
	protected String userId;

	@Before
	public void startBackend() throws Exception {
		backend = LocalBackend.start();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Field dao = DownloadDao.class.getDeclaredField("instance"); // one per process
		dao.setAccessible(true);
		dao.set(null, null);
		IVJAPI.midStute = false;
		IVJAPI.state = null;
		userId = backend.register("wall" + System.nanoTime() + "@example.com", "secret1").userId;
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** MainActivity.handleTask for the task wall entry (action 32) with the task id, as a tap on that task does. */
	protected MainActivity openTask(long taskId) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		RewardTask task = new RewardTask();
		task.actionType = 32;
		task.taskId = taskId;
		main.handleTask(task);
		return main;
	}

	/** Opens the vj wall (task 4176) and waits until its list shows the server's tasks. */
	protected QdiActivity openVjWall() {
		QdiActivity qdi = follow(openTask(4176), QdiActivity.class);
		ListView list = view(qdi, "listview");
		Await.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2, "the task list");
		return qdi;
	}

	/** Starts the activity that `from` started last (it must be of the class), as the system would. */
	protected static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(from.getClass().getSimpleName() + " started nothing", next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** A view of the module, found by name as the module finds it. */
	@SuppressWarnings("unchecked")
	protected static <T extends View> T view(Activity a, String name) {
		return (T) a.findViewById(ResUtils.getId(a, name));
	}

	protected static String text(Activity a, String name) {
		return ((TextView) view(a, name)).getText().toString();
	}
}
