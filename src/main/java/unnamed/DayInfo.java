/*
 * Wraps a single day number under the JSON key day.
 */
package unnamed;

public final class DayInfo {
    @JsonField(name="day")
    public int day;
}
