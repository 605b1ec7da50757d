/*
 * Plain data holder for an app's package, name and version, mapped to short JSON keys.
 */
package unnamed;

public final class AppInfo {
    @JsonField(name="pn")
    public String packageName;
    @JsonField(name="an")
    public String appName;
    @JsonField(name="vi")
    public int versionCode;
    @JsonField(name="vs")
    public String versionName;
}
