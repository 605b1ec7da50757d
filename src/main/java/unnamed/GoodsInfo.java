/*
 * Item record mapped to short JSON keys, carrying a nested attachment array whose entries each
 * test their own validity from two flag values.
 */
package unnamed;

import java.io.Serializable;

import kf156.application.MyApplication;

public class GoodsInfo implements Serializable {
    @JsonField(name="id")
    public long id;
    @JsonField(name="tn")
    public String title;
    @JsonField(name="tt")
    public String typeTitle;
    @JsonField(name="iu")
    public String iconUrl;
    @JsonField(name="cm")
    public int commentCount;
    @JsonField(name="du")
    public String downloadUrl;
    @JsonField(name="ft")
    public boolean free;
    @JsonField(name="pn")
    public String packageName;
    @JsonField(name="vs")
    public String versionName;
    @JsonField(name="ps")
    public int pageSize;
    @JsonField(name="ai")
    public String appId;
    @JsonField(name="pv")
    public String[] previewImages;
    @JsonField(name="ut")
    public String updateTime;
    @JsonField(name="m")
    public int mode;
    @JsonField(name="em")
    public int extraMode;
    @JsonField(name="st")
    public String state;
    @JsonField(name="atl")
    public Attachment[] attachments;
    /**
     * Read from MyApplication.appHelper each time an instance is built, so appHelper must already
     * be set or construction throws a NullPointerException.
     */
    @JsonField(name="et")
    public int exitType = MyApplication.appHelper.detectInterval;
    /**
     * Has no JSON annotation, unlike the fields above.
     */
    public int pageIndex;

    /**
     * Declared as an inner, non-static class, so each Attachment needs an enclosing GoodsInfo
     * instance to be created.
     */
    public final class Attachment implements Serializable {
        @JsonField(name="mid")
        public long id;
        @JsonField(name="mn")
        public String name;
        @JsonField(name="mt")
        public String mediaType;
        @JsonField(name="mi")
        public String mediaId;
        @JsonField(name="mpv")
        public String mpValue;
        @JsonField(name="rm")
        public int rmFlag;
        @JsonField(name="rs")
        public int rsFlag;
        @JsonField(name="cs")
        public int csFlag;
        @JsonField(name="na")
        public int naFlag;
        @JsonField(name="in")
        public int inFlag;
        @JsonField(name="inm")
        public String inName;
        @JsonField(name="tp")
        public int type;

        /**
         * True only when csFlag is 1 and rsFlag is 0 or -1; for example csFlag 1 with rsFlag 2
         * gives false.
         */
        public final boolean isValid() {
            return this.csFlag == 1 && (this.rsFlag == 0 || this.rsFlag == -1);
        }
    }
}
