/*
 * Pairs an id with one image URL; LockTaskList holds these as its status list.
 */
package unnamed;

public final class ImageItem {
    @JsonField("id")
    public long itemId;

    @JsonField("iu")
    public String imageUrl;
}
