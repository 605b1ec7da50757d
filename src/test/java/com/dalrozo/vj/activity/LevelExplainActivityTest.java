package com.dalrozo.vj.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrozo.vj.VjTestBase;
import com.dalrozo.vj.utils.ResUtils;

import org.junit.Test;

import testsupport.Await;

/** The level explanation lists the server's levels; its two tabs switch between levels and experience. */
public class LevelExplainActivityTest extends VjTestBase {

	@Test
	public void listsTheServersLevels() {
		MyincomeActivity income = openIncome(openVjWall());
		view(income, "level_explain").performClick();
		LevelExplainActivity levels = follow(income, LevelExplainActivity.class);
		ListView list = view(levels, "listview");
		// The adapter appears only once the server's levels arrive, so a null adapter means the
		// list is still loading.
		Await.until(() -> list.getAdapter() != null, "the levels");
		assertEquals(3, list.getAdapter().getCount());
		// Position 1 is the Lv2 row: it takes 40 experience and adds 5% to task income.
		View lv2 = list.getAdapter().getView(1, null, list);
		assertEquals("升级条件：经验值满40", ((TextView) lv2.findViewById(ResUtils.getId(levels, "exp"))).getText());
		assertEquals("特权：任务收益增加5%", ((TextView) lv2.findViewById(ResUtils.getId(levels, "exp_reward_percent"))).getText());
		// This tab swaps the panels: the experience panel is shown and the level panel hidden.
		view(levels, "experience_explain").performClick();
		assertEquals(View.VISIBLE, view(levels, "empirical_value").getVisibility());
		assertEquals(View.GONE, view(levels, "level_value").getVisibility());
	}
}
