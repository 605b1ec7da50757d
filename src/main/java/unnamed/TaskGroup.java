/*
 * Groups task items into new, lock, all and other arrays, with one amount value.
 */
package unnamed;

public final class TaskGroup {
    @JsonField(value = "ntl")
    public TaskItem[] newTaskList;

    @JsonField(value = "tkl")
    public TaskItem[] lockTaskList;

    @JsonField(value = "atl")
    public TaskItem[] allTaskList;

    @JsonField(value = "otl")
    public TaskItem[] otherTaskList;

    @JsonField("am")
    public int amount;
}
