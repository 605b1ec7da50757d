package cn.eltelio.dbm;

import static org.junit.Assert.*;

import android.content.Intent;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.eltelio.zqb.MainActivity;
import unnamed.RewardTask;
import unnamed.SortInfo;

public class ProbeTest extends DbmTestBase {
	@Test
	public void detail() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class);
		i.putExtra("id", 2L);
		i.putExtra("numberPeriods", -1);
		ProductDetailActivity a = open(ProductDetailActivity.class, i);
		await(() -> a.product != null, "detail");
		System.out.println("PROBE detail " + a.product.name + " " + ((android.widget.TextView) a.findViewById(cn.eltelio.fx.R.id.title)).getText());
	}

	@Test
	public void sortList() {
		SortInfo s = new SortInfo();
		s.id = 1; s.name = "数码";
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SortListActivity.class);
		i.putExtra("sort", s);
		SortListActivity a = open(SortListActivity.class, i);
		for (int k = 0; k < 50 && a.adapter.getCount() == 0; k++) { await(() -> true, ""); run(50); try { Thread.sleep(20);} catch (Exception e) {} }
		System.out.println("PROBE sort " + a.adapter.getCount());
	}

	@Test
	public void home() {
		MainActivity m = open(MainActivity.class);
		RewardTask t = new RewardTask();
		t.actionType = 27;
		m.handleTask(t);
		System.out.println("PROBE home started");
	}
}
