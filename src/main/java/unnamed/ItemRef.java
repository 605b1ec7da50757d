/*
 * Lightweight reference with a type number, icon URL and serial name.
 */
package unnamed;

public final class ItemRef {
    @JsonField(name="t")
    public int type;
    @JsonField(name="iu")
    public String iconUrl;
    @JsonField(name="sn")
    public String serialName;
}
