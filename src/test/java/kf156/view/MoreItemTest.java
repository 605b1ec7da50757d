package kf156.view;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.eltelio.fx.R;

@RunWith(RobolectricTestRunner.class)
public class MoreItemTest {

    @Test
    public void loadMoreFooterAsksOnceUntilShownAgain() {
        MoreItem item = new MoreItem(RuntimeEnvironment.getApplication());
        View text = item.findViewById(0x7f0b010d); // R.id.moreText as committed
        View progress = item.findViewById(R.id.moreProgress);
        int[] asked = {0};
        item.setListener(() -> asked[0]++);

        item.performClick();
        // The second click comes while loading and is ignored.
        item.performClick();
        assertEquals(1, asked[0]);
        assertEquals(View.INVISIBLE, text.getVisibility());
        assertEquals(View.VISIBLE, progress.getVisibility());

        // showText brings the text back and lets the next click ask again.
        item.showText();
        item.performClick();
        assertEquals(2, asked[0]);
    }
}
