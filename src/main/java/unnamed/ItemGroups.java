/*
 * Groups two product lists and a slide list, each under a short JSON key.
 */
package unnamed;

public final class ItemGroups {
    @JsonField(name="il")
    public Goods[] itemList;
    @JsonField(name="el")
    public Goods[] extraList;
    @JsonField(name="sl")
    public ItemRef[] slideList;
}
