/*
 * One page of reward tasks, split into a top list and a main list, with paging counters and
 * dismissed task ids.
 */
package unnamed;

public final class RewardTaskPage {
    @JsonField(value = "ttkl")
    public RewardTask[] topTaskList;
    
    @JsonField(value = "tkl")
    public RewardTask[] taskList;

    @JsonField(value = "cp")
    public int currentPage;

    @JsonField(value = "tp")
    public int totalPages;

    @JsonField(value = "dcl")
    public long[] dismissedIds;
}
