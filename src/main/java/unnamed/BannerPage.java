/*
 * One page of banners, with paging counters, a string block list and a ThemeInfo record.
 */
package unnamed;

import java.util.ArrayList;

public final class BannerPage {
    @JsonField("cp")
    public int currentPage;

    @JsonField("tp")
    public int totalPages;

    @JsonField("bl")
    public String[] blockList;

    @JsonField("sl")
    public ArrayList<Banner> banners;
    
    @JsonField("ba")
    public ThemeInfo bannerInfo;
}
