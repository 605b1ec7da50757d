/*
 * Serializable sign-in entry with an id, an int task number and an icon URL.
 */
package unnamed;

import java.io.Serializable;

public final class SignItem implements Serializable {
    @JsonField(value = "id")
    public long itemId;

    @JsonField(value = "tn")
    public int taskNumber;

    @JsonField(value = "iu")
    public String iconUrl;
}
