/*
 * One page of bulletins, each a UserDetail, plus the total page count.
 */
package unnamed;

import java.util.ArrayList;

public final class BulletinPage {
    @JsonField("bul")
    public ArrayList<UserDetail> bulletins;

    @JsonField("tp")
    public int totalPages;
}
