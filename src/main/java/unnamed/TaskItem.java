/*
 * One task row with id, icon, name, money amount, end date, time text, status and button label,
 * all public and set directly.
 */
package unnamed;

public final class TaskItem {
    @JsonField("id")
    public long taskId;

    @JsonField("iu")
    public String iconUrl;

    @JsonField("tn")
    public String taskName;

    @JsonField("m")
    public int money;

    @JsonField("ed")
    public String endDate;

    @JsonField("ti")
    public String timeText;

    @JsonField("s")
    public int status;

    @JsonField("bn")
    public String buttonName;
}
