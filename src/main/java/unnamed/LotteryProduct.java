package unnamed;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One period of a shop product as the record lists show it (latest revealed, participation
 * records, winnings, show-offs). Status: 2 = drawn (winner set), 1 = sold out and waiting for
 * the draw (drawTime set), 0 = still open.
 */
public final class LotteryProduct implements Serializable {
    @JsonField(name="pid")
    public long productId;
    @JsonField(name="np")
    public int numberPeriods;
    @JsonField(name="pn")
    public String name;
    @JsonField(name="pn2")
    public String highlight;
    @JsonField(name="iu")
    public String imageUrl;
    @JsonField(name="tc")
    public int totalCount;
    @JsonField(name="jc")
    public int joinedCount;
    /** Shares one add-to-cart puts in the cart (CartItem.defaultCount). */
    @JsonField(name="bu")
    public int buyUnit;
    @JsonField(name="lu")
    public UserInfo winner;
    /** Draw moment, yyyyMMddHHmmssSSS; empty while the period is open. */
    @JsonField(name="dt")
    public String drawTime;
    /** The server's clock when it sent this reply, same format. */
    @JsonField(name="nt")
    public String serverTime;

    /** Milliseconds left until the draw; set by initTimer, then counted down by the timers. */
    public transient long remainMillis;
    /** Local moment of the draw, fixed on the first timer tick. */
    public transient Date endTime;

    public final String getName() {
        return name;
    }

    public final String getTitle() {
        // E.g. period 7 of "Watch" gives "(第7期)Watch".
        return "(第" + numberPeriods + "期)" + name;
    }

    public final int getStatus() {
        // Winner is checked first, since a drawn period may still carry drawTime.
        if (winner != null)
            return 2;
        if (!TextUtils.isEmpty(drawTime))
            return 1;
        return 0;
    }

    /**
     * Sets remainMillis to the time from serverTime to drawTime, 0 when either is missing or does
     * not parse, or when the draw time has passed.
     */
    public final void initTimer() {
        // Reset first so a missing or unparsable time leaves 0, not an earlier value.
        remainMillis = 0;
        if (TextUtils.isEmpty(drawTime) || TextUtils.isEmpty(serverTime))
            return;
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmssSS");
        try {
            // Both times come from the server, so the device clock does not shift the countdown;
            // e.g. a draw 90 s after serverTime gives 90000.
            long draw = f.parse(drawTime).getTime();
            long now = f.parse(serverTime).getTime();
            // A draw at or before the server time leaves 0.
            if (now < draw)
                remainMillis = draw - now;
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
