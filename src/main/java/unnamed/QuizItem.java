/*
 * One question and its answer, each as main text plus subtext.
 */
package unnamed;

public final class QuizItem {
    @JsonField(name="qut")
    public String questionText;
    @JsonField(name="qus")
    public String questionSubtext;
    @JsonField(name="ant")
    public String answerText;
    @JsonField(name="ans")
    public String answerSubtext;
}
