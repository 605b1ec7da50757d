package cn.eltelio.zqb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.eltelio.account.view.OnMainScreen;
import cn.eltelio.app.tools.DataPool;
import cn.eltelio.fx.R;
import testsupport.Await;

/** The help pages. */
public class HelpPageActivityTest extends SignedIn {

	/** The home list, once loaded, shows the help pages; each tap shows the next help image; the tap on the last one closes them. */
	@Test
	public void helpPagesFollowTheHomeListAndStepThroughTheImagesAndCloseAfterTheLast() throws Exception {
		MainActivity main = startMain();
		// Without this, the new-user offer would still be pending on this start.
		DataPool.clearNewUserTask(); // the new-user offer was answered on an earlier start
		OnMainScreen.homeList(main);
		// peek, not get, so that nextStarted below still returns the intent.
		Await.until(() -> shadowOf(app()).peekNextStartedActivity() != null, "the help pages");
		Intent opened = nextStarted();
		assertEquals(HelpPageActivity.class.getName(), opened.getComponent().getClassName());
		HelpPageActivity help = Robolectric.buildActivity(HelpPageActivity.class, opened).setup().get();
		ImageView page = (ImageView) shadowOf(help).getContentView();
		// Each tap shows the next image. The third tap, on the last one, finishes the activity.
		for (int image : new int[] { R.drawable.help1, R.drawable.help2, R.drawable.help3 }) {
			assertFalse(help.isFinishing());
			assertEquals(image, shadowOf(page.getBackground()).getCreatedFromResId());
			page.performClick();
		}
		assertTrue(help.isFinishing());
	}
}
