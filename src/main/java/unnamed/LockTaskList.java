/*
 * Server reply holding status images, lock tasks, dismissed task ids and a sort value.
 */
package unnamed;

public final class LockTaskList {
    @JsonField("stl")
    public ImageItem[] statusList;

    @JsonField("tkl")
    public LockTaskItem[] lockTasks;

    @JsonField("dcl")
    public long[] dismissedIds;

    @JsonField("sor")
    public int sort;
}
