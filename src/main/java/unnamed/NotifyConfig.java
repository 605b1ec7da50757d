/*
 * Notification settings with an enabled flag, per-package alert entries and two name arrays under
 * short JSON keys.
 */
package unnamed;

import java.util.ArrayList;

public class NotifyConfig {
    @JsonField(name="nu")
    public boolean notifyEnabled;
    @JsonField(name="al")
    public ArrayList<NotifyItem> alertList;
    @JsonField(name="pnl")
    public String[] pinNames;
    @JsonField(name="anl")
    public String[] allowNames;

    /**
     * Inner, non-static class, so an instance can only be made through an enclosing NotifyConfig.
     */
    public final class NotifyItem {
        @JsonField(name="pn")
        public String packageName;
        @JsonField(name="et")
        public int eventType;
        @JsonField(name="ec")
        public int eventCount;
    }
}
