package unnamed;

import java.io.Serializable;

/**
 * Reply of the shop's "init": the hosts the app uses from now on and an optional notice.
 */
public final class AppStore implements Serializable {
    /** Base host of the main server. */
    @JsonField(name="uh")
    public String host;
    /** Host of the shop server. */
    @JsonField(name="dh")
    public String dbmHost;
    /**
     * Null when the reply carries no nt key, so callers must check it before showing a dialog.
     */
    @JsonField(name="nt")
    public Notice notice;

    /** A notice shown in a dialog; its button opens url. */
    public static final class Notice implements Serializable {
        @JsonField(name="tn")
        public String title;
        /**
         * The button of the notice dialog opens this url.
         */
        @JsonField(name="af")
        public String url;
        @JsonField(name="msg")
        public String message;
    }
}
