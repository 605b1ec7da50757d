/*
 * A titled array of AppSummary entries.
 */
package unnamed;

public final class TitledList {
    @JsonField("tt")
    public String title;

    @JsonField("al")
    public AppSummary[] items;
}
