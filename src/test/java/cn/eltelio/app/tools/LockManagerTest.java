package cn.eltelio.app.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import testsupport.Await;
import testsupport.LocalBackend;
import unnamed.LockTaskItem;
import unnamed.ProgramRecord;

/** The lock-task supplier keeps what the lock screen and Main change in its database and prefs across a restart. */
@RunWith(RobolectricTestRunner.class)
public class LockManagerTest {
	private LocalBackend backend;
	private LockManager manager;
	private volatile List<LockTaskItem> updated;
	private ArrayList<ProgramRecord> itemsBefore;

	@Before
	public void fetchTheLockList() {
		backend = LocalBackend.start();
		backend.register("lock@example.com", "secret1");
		itemsBefore = DataPool.appItems;
		DataPool.appItems = null;
		forgetSingletons(); // statics outlive a test: a new process here, and again after
		manager = LockManager.getInstance();
		manager.setListener(list -> updated = list);
		manager.requestLockList();
		Await.until(() -> updated != null, "the lock list"); // its pictures fetched and its queue built
	}

	@After
	public void stop() {
		backend.stop();
		forgetSingletons();
		DataPool.appItems = itemsBefore;
	}

	private static void forgetSingletons() {
		ReflectionHelpers.setStaticField(LockManager.class, "instance", null);
		ReflectionHelpers.setStaticField(LockDbHelper.class, "instance", null);
	}

	/** LockScreenActivity closes a task and moves on, MainActivity drops a finished one; a new process sees the same. */
	@Test
	public void closedAndFinishedTasksAndTheIndexSurviveARestart() {
		assertEquals(502, manager.getItemAt(0).itemId);
		manager.markDisposed(manager.getLockList().get(0)); // the pager's item (LockScreenActivity)
		manager.removeById(502);
		assertNull(manager.getItemAt(0));
		manager.setLockIndex(4);

		ReflectionHelpers.setStaticField(LockManager.class, "instance", null); // a new process
		manager = LockManager.getInstance();
		manager.onNetworkChanged();
		assertEquals(Arrays.asList(501L), ids(manager.getLockList()));
		assertTrue(manager.getLockList().get(0).isClosed());
		assertFalse(manager.isItemAvailable(manager.getLockList().get(0)));
		assertEquals(4, manager.getLockIndex());
	}

	/** A task that LockScreenActivity removes once its action is paid (types 3, 23, 24) is gone after a restart. */
	@Test
	public void aRemovedTaskStaysRemovedAfterARestart() {
		LockTaskItem item = manager.getItemAt(0);
		manager.markDisposed(item);
		manager.removeItem(item);

		ReflectionHelpers.setStaticField(LockManager.class, "instance", null); // a new process
		manager = LockManager.getInstance();
		manager.onNetworkChanged();
		assertEquals(Arrays.asList(501L), ids(manager.getLockList()));
	}

	private static List<Long> ids(List<LockTaskItem> items) {
		return items.stream().map(i -> i.itemId).collect(Collectors.toList());
	}
}
