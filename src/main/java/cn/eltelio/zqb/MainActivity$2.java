/*
 * API callback for an AppVersion[] request. On success it ignores the returned array, sets flagB
 * to true on every ProgramRecord cached in DataPool.appItems and saves each one through
 * AppDatabase; failures are dropped silently.
 */
package cn.eltelio.zqb;

import android.content.Context;

import cn.eltelio.network.ApiCallback3;
import cn.eltelio.app.tools.AppDatabase;
import cn.eltelio.app.tools.DataPool;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;

import unnamed.AppVersion;
import unnamed.ProgramRecord;

final class MainActivity$2 extends ApiCallback3<AppVersion[]> {
    final MainActivity activity;

	MainActivity$2(MainActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
    public final void onSuccessData(AppVersion[] data) {
        if (DataPool.appItems != null) {
        	// The null check comes first because synchronized cannot lock on null, and the lock is
        	// the same one other callbacks take before reordering appItems.
        	synchronized (DataPool.appItems) {
        		for (ProgramRecord temp : DataPool.appItems) {
                    temp.flagB = true;
                    AppDatabase.getInstance().updateApp(temp);
        		}
        	}
        }
    }

	@Override
    public final void onFailure(HttpFailureException error) {
    }
}
