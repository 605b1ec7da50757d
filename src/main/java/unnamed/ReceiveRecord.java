/*
 * Serializable total and ad counts, plus the ids of the related records.
 */
package unnamed;

import java.io.Serializable;

public final class ReceiveRecord implements Serializable {
    @JsonField(value = "ts")
    public int totalCount;

    @JsonField(value = "as")
    public int adCount;

    @JsonField(value = "rid")
    public long[] recordIds;
}
