/*
 * One ranking row holding a name, a float money amount and a title.
 */
package unnamed;

public final class RankEntry {
    @JsonField("n")
    public String name;

    @JsonField("m")
    public float money;

    @JsonField("t")
    public String title;
}
