/*
 * Page of reward tasks; both page counters default to 1.
 */
package unnamed;

public final class TaskList {
    @JsonField(name="cp")
    public int currentPage = 1;
    @JsonField(name="tkl")
    public RewardTask[] tasks;
    @JsonField(name="tp")
    public int totalPages = 1;
}
