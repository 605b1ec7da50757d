/*
 * Serializable sign-in summary with totals, finish count, bonus and the SignItem entries, each
 * bound to a short JSON key.
 */
package unnamed;

import java.io.Serializable;

public final class TaskSignInfo implements Serializable {
    @JsonField(value = "ts")
    public int totalSigns;

    @JsonField(value = "as")
    public int adCount;

    @JsonField(value = "fn")
    public int finishCount;

    @JsonField(value = "bg")
    public int bonus;

    @JsonField(value = "tsi")
    public SignItem[] signItems;
}
