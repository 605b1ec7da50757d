/*
 * Plain data holder for a banner entry, each field tagged with a short JSON key.
 */
package unnamed;

public final class AppBanner {
    @JsonField(name="Id")
    public long id;
    @JsonField(name="iu")
    public String imageUrl;
    @JsonField(name="ap")
    public String appPackage;
    @JsonField(name="at")
    public int appType;
}
