/*
 * Base for tasks run on a cooldown. saveRunTime stores the current time in the "zqb" preferences
 * under the subclass's simple class name, and getLastRunTime reads it back as 0 when no run was
 * ever saved. Subclasses decide the delay from that timestamp.
 */
package unnamed;

import android.content.Context;

import com.xd.sdk.utils.PreferenceUitl;

public abstract class CooldownTask {
    PreferenceUitl prefs;
    public String taskKey;
    private Context context;

    public CooldownTask(Context context) {
        this(context, "zqb");
    }

    private CooldownTask(Context context, String spName) {
        prefs = new PreferenceUitl(context, spName,
                Context.MODE_PRIVATE);
        this.context = context;
        // Two subclasses with the same simple name would share one stored timestamp.
        this.taskKey = getClass().getSimpleName();
    }

    public abstract long getDelayMillis();

    public abstract void execute();

    public final Context getContext() {
        return this.context;
    }

    public long getLastRunTime() {
        return prefs.getLong(this.taskKey, 0);
    }

    public final void saveRunTime() {
        prefs.putLong(this.taskKey, System.currentTimeMillis());
    }

    /**
     * Hook with an empty default; subclasses may override it.
     */
    public void onReset() {
    }
}
