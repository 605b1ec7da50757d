/*
 * Plain data holder for one app's details, with each public field bound through @JsonField to a
 * short key, such as "tn" for the title. It has no methods, so its fields are only read and
 * written directly.
 */
package unnamed;

public final class AppDetail {
    @JsonField("id")
    public long appId;

    @JsonField("tn")
    public String appTitle;

    @JsonField("iu")
    public String iconUrl;

    @JsonField("m")
    public int mode;

    @JsonField("cm")
    public int currentMoney;

    @JsonField("pn")
    public String packageName;

    @JsonField("ps")
    public int priority;

    @JsonField("st")
    public int state;

    @JsonField("vs")
    public String version;

    @JsonField("t")
    public String type;

    @JsonField("mi")
    public String mainImage;

    @JsonField("ct")
    public String createTime;

    @JsonField("ai")
    public String author;

    @JsonField("ut")
    public String updateTime;

    /**
     * Both image lists are arrays that start as null, so check them before iterating.
     */
    @JsonField("pv")
    public String[] previews;

    @JsonField("usl")
    public String[] screenshots;
}
