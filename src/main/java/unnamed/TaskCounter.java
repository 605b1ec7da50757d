/*
 * Three task counts read from short JSON keys, with no behaviour.
 */
package unnamed;

public final class TaskCounter {
    @JsonField(value = "ts")
    public int taskCount;

    @JsonField(value = "un")
    public int unfinished;

    @JsonField(value = "aun")
    public int allCount;
}
