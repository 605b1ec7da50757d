/*
 * Serializable update notice with version name, code, text, force flag and download URL. toString
 * renders the object as JSON through JsonUtils.
 */
package unnamed;

import com.xd.sdk.utils.JsonUtils;

import java.io.Serializable;

public final class VersionUpdate implements Serializable {
    @JsonField(value = "vs")
    public String versionName;

    /**
     * Integer version code, kept alongside the display name in versionName.
     */
    @JsonField(value = "vi")
    public int versionCode;

    @JsonField(value = "vt")
    public String versionText;

    @JsonField(value = "vf")
    public boolean forceUpdate;

    @JsonField(value = "vu")
    public String versionUrl;

    @Override
    public final String toString() {
        return JsonUtils.toJson(this);
    }
}
