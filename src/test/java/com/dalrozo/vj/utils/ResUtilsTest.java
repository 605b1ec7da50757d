package com.dalrozo.vj.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.dalrozo.vj.view.PullListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.eltelio.fx.R;

/** The vj module finds its resources by name in the host app's package. */
@RunWith(RobolectricTestRunner.class)
public class ResUtilsTest {

	@Test
	public void findsALayoutAndAnIdByName() {
		Context c = RuntimeEnvironment.getApplication();
		assertEquals(R.layout.vj_activity_qdi, ResUtils.getLayoutId(c, "vj_activity_qdi"));
		assertEquals(R.id.listview, ResUtils.getId(c, "listview"));
		View qdi = LayoutInflater.from(c).inflate(ResUtils.getLayoutId(c, "vj_activity_qdi"), null);
		assertTrue(qdi.findViewById(ResUtils.getId(c, "listview")) instanceof PullListView);
		assertEquals(0, ResUtils.getLayoutId(c, "vj_no_such_layout"));
		assertEquals(0, ResUtils.getId(c, "vj_activity_qdi")); // a layout name is no id
	}
}
