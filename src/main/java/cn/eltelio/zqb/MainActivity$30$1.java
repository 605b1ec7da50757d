/*
 * UI-thread step that logs a message and calls refresh on the activity's managerView once the host
 * settings have arrived.
 */
package cn.eltelio.zqb;

import com.xd.sdk.utils.L;

final class MainActivity$30$1 implements Runnable {
    final MainActivity$30 outer;

	MainActivity$30$1(MainActivity$30 outer) {
		this.outer = outer;
	}

	@Override
    public final void run() {
        L.w("更新夺宝币");
        outer.activity.managerView.refresh();
    }
}
