/*
 * Result callback for the task sync that starts once DataPool.meituCount reaches its threshold. An
 * applied response shows its dialog and resets the counter, while handleResult resets it only for
 * code -2.
 */
package cn.eltelio.zqb;

import android.content.Context;

import cn.eltelio.network.ApiCallback2;
import cn.eltelio.app.tools.DataPool;

import unnamed.DialogMessage;

final class MainActivity$20$1 extends ApiCallback2 {
    final MainActivity$20 outer;

	MainActivity$20$1(MainActivity$20 outer, Context context) {
		super(context);
		this.outer = outer;
	}

	@Override
    public final void handleResult(DialogMessage message) {
        super.handleResult(message);
        // Only code -2 resets the count here, and any other code leaves it as it is.
        if (message.code == -2) {
            DataPool.resetMeituCount();
        }
    }

	@Override
    public final void applyResponse(DialogMessage message) {
        super.applyResponse(message);
        message.showDialog(MainActivity.instance);
        DataPool.resetMeituCount();
    }
}
