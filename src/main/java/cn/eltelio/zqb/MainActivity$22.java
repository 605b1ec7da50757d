/*
 * Page-load callback that counts loads in DataPool.toutiaoCount and, once the count reaches 5,
 * asks ServerApi to sync the reward task, with MainActivity$22$1 handling the reply.
 */
package cn.eltelio.zqb;

import cn.eltelio.network.ServerApi;
import cn.eltelio.app.tools.DataPool;
import cn.eltelio.account.view.ZQBWebView;

import com.xd.sdk.utils.L;

import unnamed.RewardTask;

final class MainActivity$22 implements ZQBWebView.PageCallback {
    final MainActivity activity;
    private final RewardTask task;

	MainActivity$22(MainActivity activity, RewardTask task) {
		this.activity = activity;
		this.task = task;
	}

	@Override
    public final void onPageLoaded() {
        L.w("DataPool.toutiaoCount=" + DataPool.toutiaoCount);
        // -1 means counting is off; e.g. 4 becomes 5 and triggers syncTask, and every later load
        // sends another request until the reply sets the counter back to -1.
        if (DataPool.toutiaoCount != -1) {
            DataPool.setToutiaoCount(++DataPool.toutiaoCount);
            if (DataPool.toutiaoCount >= 5) {
                ServerApi.syncTask(task, new MainActivity$22$1(this,
						MainActivity.instance));
            }
        }
    }
}
