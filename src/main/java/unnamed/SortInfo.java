package unnamed;

import java.io.Serializable;

/**
 * One shop category: passed between the shop screens as the "sort" extra (Serializable) and as a
 * JSON array.
 */
public final class SortInfo implements Serializable {
    /**
     * The fields travel both as a Serializable extra and as JSON, so a new field needs a JsonField
     * key and a serializable type.
     */
    @JsonField(name="sid")
    public long id;
    @JsonField(name="sn")
    public String name;
    @JsonField(name="si")
    public String icon;
}
