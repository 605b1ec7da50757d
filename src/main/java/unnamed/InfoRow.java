package unnamed;

/**
 * One titled detail text of an exchange item (ProductInfoActivity shows one row each).
 */
public final class InfoRow {
    /**
     * The row's title; content holds its detail text.
     */
    public String label;
    public String content;
}
