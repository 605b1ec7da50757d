/*
 * Callback for the app update check. Under the appItems lock it sets flagB on every cached record
 * and saves it, then attaches each returned AppVersion to the record with the same package name
 * and moves that record to the front. Exceptions are printed, and failures are ignored.
 */
package cn.eltelio.zqb;

import android.content.Context;

import cn.eltelio.network.ApiCallback3;
import cn.eltelio.app.tools.AppDatabase;
import cn.eltelio.app.tools.DataPool;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;

import unnamed.AppVersion;
import unnamed.ProgramRecord;

final class MainActivity$7 extends ApiCallback3<AppVersion[]> {
	final MainActivity activity;

	MainActivity$7(MainActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public final void onSuccessData(AppVersion[] data) {
		AppVersion[] updateItems = (AppVersion[]) data;
		try {
			if (DataPool.appItems != null) {
				synchronized (DataPool.appItems) {
					if (DataPool.appItems != null) {
						for (ProgramRecord temp : DataPool.appItems) {
							temp.flagB = true;
							AppDatabase.getInstance().updateApp(temp);
						}
						if (updateItems != null) {
							// Updates are applied in array order, so the last match ends up first;
							// e.g. updates for X then Y leave Y at index 0 and X at index 1.
							for (AppVersion update : updateItems) {
								for (ProgramRecord temp : DataPool.appItems) {
									if (temp.packageName
											.equals(update.packageName)) {
										temp.extraBean = update;

										// 更新后的软件，置顶
										DataPool.appItems.remove(temp);
										DataPool.appItems.add(0, temp);
										// Stops scanning right after the list is reordered, so the
										// iterator is not advanced over the changed list.
										break;
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onFailure(HttpFailureException error) {
	}
}
