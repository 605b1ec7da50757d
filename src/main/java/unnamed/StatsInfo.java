/*
 * Set of float scores with a list of named multiplier entries, each field under a short JSON key.
 */
package unnamed;

public final class StatsInfo {
    @JsonField(name="rs")
    public float rankScore;
    @JsonField(name="ts")
    public float timeScore;
    @JsonField(name="ls")
    public float lifeScore;
    @JsonField(name="es")
    public float endurance;
    @JsonField(name="is")
    public float intelligence;
    @JsonField(name="as")
    public float attackSpeed;
    @JsonField(name="its")
    public float itemScore;
    @JsonField(name="esl")
    public StatEntry[] entries;
    @JsonField(name="tks")
    public float tickSpeed;

    /**
     * Inner, non-static class, so each StatEntry belongs to an enclosing StatsInfo instance.
     */
    public final class StatEntry {
        @JsonField(name="esn")
        public String entryName;
        @JsonField(name="esm")
        public float entryMultiplier;
    }
}
