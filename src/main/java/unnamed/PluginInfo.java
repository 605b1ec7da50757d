/*
 * Plugin description mapped to short JSON keys; toString returns the JSON form produced by
 * JsonUtils.toJson, not a hand-built string.
 */
package unnamed;

import com.xd.sdk.utils.JsonUtils;

public final class PluginInfo {
    @JsonField(name="pn")
    public String packageName;
    @JsonField(name="tn")
    public String title;
    @JsonField(name="vs")
    public String versionString;
    @JsonField(name="du")
    public String downloadUrl;
    @JsonField(name="id")
    public long id;

    @Override
    public final String toString() {
        return JsonUtils.toJson(this);
    }
}
