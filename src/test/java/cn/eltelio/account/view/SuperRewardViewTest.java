package cn.eltelio.account.view;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import cn.eltelio.fx.R;
import testsupport.Await;

public class SuperRewardViewTest extends OnMainScreen {

	/** The super-reward list, opened from its row, shows the server's reward tasks; a tap opens the task. */
	@Test
	public void superRewardListsTasksAndOpensOne() {
		tapUserTask(main, 4033);
		SuperRewardView list = top(SuperRewardView.class);
		// tapTask waits until task 102 is in the loaded list.
		tapTask(list.listView, 102);
		TaskDetailView detail = top(TaskDetailView.class);
		// name exists only once the detail's server data has arrived.
		Await.until(() -> detail.findViewById(R.id.name) != null, "the task's detail");
		assertEquals("记账本", text(detail, R.id.name));
	}
}
