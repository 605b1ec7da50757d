package cn.eltelio.zqb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.eltelio.fx.R;

/** J35: the help pages. */
@RunWith(RobolectricTestRunner.class)
public class HelpPageActivityTest {

	/** Each tap shows the next help image; the tap on the last one closes the pages. */
	@Test
	public void helpPagesStepThroughTheImagesAndCloseAfterTheLast() {
		HelpPageActivity help = Robolectric.buildActivity(HelpPageActivity.class).setup().get();
		ImageView page = (ImageView) shadowOf(help).getContentView();
		for (int image : new int[] { R.drawable.help1, R.drawable.help2, R.drawable.help3 }) {
			assertFalse(help.isFinishing());
			assertEquals(image, shadowOf(page.getBackground()).getCreatedFromResId());
			page.performClick();
		}
		assertTrue(help.isFinishing());
	}
}
