/*
 * Serializable record of an app's version and download address, bound to short JSON keys. toString
 * renders the object back as JSON through JsonUtils.
 */
package unnamed;

import com.xd.sdk.utils.JsonUtils;

import java.io.Serializable;

public final class AppVersion implements Serializable {
    @JsonField(value = "id")
    public long appId;

    @JsonField(value = "pn")
    public String packageName;

    @JsonField(value = "vs")
    public String versionName;

    @JsonField(value = "du")
    public String downloadUrl;

    @Override
    public final String toString() {
        return JsonUtils.toJson(this);
    }
}
