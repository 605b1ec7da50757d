/*
 * Page-load callback that counts loads in DataPool.meituCount and, once the count reaches 5, asks
 * ServerApi to sync the reward task, with MainActivity$20$1 handling the reply.
 */
package cn.eltelio.zqb;

import cn.eltelio.network.ServerApi;
import cn.eltelio.app.tools.DataPool;
import cn.eltelio.account.view.ZQBWebView;

import com.xd.sdk.utils.L;

import unnamed.RewardTask;

final class MainActivity$20 implements ZQBWebView.PageCallback {
    final MainActivity activity;
    private final RewardTask task;

	MainActivity$20(MainActivity activity, RewardTask task) {
		this.activity = activity;
		this.task = task;
	}

	@Override
    public final void onPageLoaded() {
        L.w("DataPool.meituCount=" + DataPool.meituCount);
        // A value of -1 switches counting off; e.g. counts 0 to 3 become 1 to 4 with no request, 4
        // becomes 5 and calls syncTask, and each later load sends another request until the
        // counter is reset.
        if (DataPool.meituCount != -1) {
            DataPool.setMeituCount(++DataPool.meituCount);
            if (DataPool.meituCount >= 5) {
                ServerApi.syncTask(task, new MainActivity$20$1(this,
						MainActivity.instance));
            }
        }
    }
}
