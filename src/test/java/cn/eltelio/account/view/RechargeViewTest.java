package cn.eltelio.account.view;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import org.junit.Test;

import cn.eltelio.fx.R;
import testsupport.Await;

public class RechargeViewTest extends OnMainScreen {

	/** The recharge centre from its row shows the server's apps under its title; a tap opens the app's detail. */
	@Test
	public void rechargeCentreListsAppsAndOpensOne() {
		tapUserTask(main, 4021);
		RechargeView recharge = top(RechargeView.class);
		GridView grid = recharge.findViewById(R.id.recharge_grid);
		// The grid gets its adapter only once the server's apps arrive.
		Await.until(() -> grid.getAdapter() != null, "the recharge apps");
		// The backend offers exactly one recharge app.
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("充值返利：在应用内充值并上传截图即可获得金币", text(recharge, R.id.text));
		grid.performItemClick(null, 0, 0);
		AppDetailView detail = top(AppDetailView.class);
		assertEquals("充值有礼", text(detail, R.id.title));
	}
}
