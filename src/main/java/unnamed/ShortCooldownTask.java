/*
 * Cooldown task on a 20-minute cycle: getDelayMillis returns 0 once 20 minutes have passed since
 * the last saved run, and otherwise the time left. execute needs the network. When online, it asks
 * LockManager for the lock list if DataPool reports a lock, then saves the run time.
 */
package unnamed;

import android.content.Context;

import cn.eltelio.app.tools.DataPool;
import cn.eltelio.app.tools.LockManager;

import com.xd.sdk.utils.DeviceUtils;
import com.xd.sdk.utils.L;

import java.sql.Date;

public final class ShortCooldownTask extends CooldownTask {

    public ShortCooldownTask(Context context) {
        super(context);
    }

    @Override
    public final long getDelayMillis() {
        long lastTime = getLastRunTime();
        long nowTime = System.currentTimeMillis();
        if ((nowTime - lastTime) > 20 * 60 * 1000) {
            return 0;
        }
        // For example, a run 5 minutes ago gives 15 minutes.
        return 20 * 60 * 1000 - (nowTime - lastTime);
    }

    @Override
    public final void execute() {
        L.w("" + new Date(System.currentTimeMillis()).toString());
        if (!DeviceUtils.isNetworkAvailable()) {
            L.w("网络不通，中止");
        } else {
            if (DataPool.isLocked()) {
                LockManager.getInstance().requestLockList();
            }
            // Saved only when the network is available. An offline attempt leaves the old time, so
            // getDelayMillis keeps returning 0.
            saveRunTime();
        }
    }

}
