/*
 * Result callback for the task sync started by the DataPool.toutiaoCount threshold. It turns
 * further counting off by setting that counter to -1: always after a response is applied and its
 * dialog shown, and on results only for code -2.
 */
package cn.eltelio.zqb;

import android.content.Context;

import cn.eltelio.network.ApiCallback2;
import cn.eltelio.app.tools.DataPool;

import unnamed.DialogMessage;

final class MainActivity$22$1 extends ApiCallback2 {
    final MainActivity$22 outer;

	MainActivity$22$1(MainActivity$22 outer, Context context) {
		super(context);
		this.outer = outer;
	}

	@Override
    public final void handleResult(DialogMessage message) {
        super.handleResult(message);
        if (message.code == -2) {
            DataPool.setToutiaoCount(-1);
        }
    }

	@Override
    public final void applyResponse(DialogMessage message) {
        super.applyResponse(message);
        message.showDialog(MainActivity.instance);
        DataPool.setToutiaoCount(-1);
    }
}
