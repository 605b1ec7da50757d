/*
 * Program record in which the seven JSON-keyed fields also carry @JsonExposed; toString serializes
 * the record through a helper built anew on each call with exposedFieldsOnly.
 */
package unnamed;

import java.io.Serializable;

public final class ProgramRecord implements Serializable {
    @JsonField(name="id")
    @JsonExposed
    public long id;
    @JsonField(name="tn")
    @JsonExposed
    public String title;
    @JsonField(name="pn")
    @JsonExposed
    public String packageName;
    @JsonField(name="del")
    @JsonExposed
    public boolean deleted;
    @JsonField(name="vi")
    @JsonExposed
    public int versionCode;
    @JsonField(name="tp")
    @JsonExposed
    public int type;
    @JsonField(name="su")
    @JsonExposed
    public boolean supported;
    /**
     * The five fields from here on carry no annotation at all.
     */
    public AppVersion extraBean;
    public boolean flag;
    public boolean flagB;
    public boolean flagC;
    public long timestamp;

    @Override
    public final String toString() {
        return new JsonHelperBuilder().exposedFieldsOnly().build().toJson(this);
    }
}
