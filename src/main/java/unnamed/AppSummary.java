/*
 * Plain holder for one app entry in a list: public fields bound to short JSON keys, and no
 * methods.
 */
package unnamed;

public final class AppSummary {
    @JsonField("id")
    public long itemId;

    @JsonField("iu")
    public String iconUrl;

    @JsonField("tn")
    public String title;

    @JsonField("ti")
    public String tip;

    @JsonField("pn")
    public String packageName;

    @JsonField("sl")
    public int sortLevel;

    @JsonField("h")
    public boolean hot;

    @JsonField("st")
    public int state;

    @JsonField("lc")
    public int loadCount;
}
