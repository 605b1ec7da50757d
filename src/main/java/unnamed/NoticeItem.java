/*
 * Notice entry mapped to short JSON keys: page name and number, link, bind count and real name.
 */
package unnamed;

public final class NoticeItem {
    @JsonField(name="pn")
    public String pageName;
    @JsonField(name="nl")
    public String noticeLink;
    @JsonField(name="np")
    public int pageNo;
    @JsonField(name="bc")
    public int bindCount;
    @JsonField(name="rn")
    public String realName;
}
