/*
 * Serializable theme record holding title, title image, id, package name and icon under short JSON
 * keys.
 */
package unnamed;

import java.io.Serializable;

public final class ThemeInfo implements Serializable {
    @JsonField(name="tn")
    public String title;
    @JsonField(name="ti")
    public String titleImage;
    @JsonField(name="id")
    public long id;
    @JsonField(name="pn")
    public String packageName;
    @JsonField(name="icon")
    public String icon;
}
