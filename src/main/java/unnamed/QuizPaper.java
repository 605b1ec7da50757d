/*
 * Page of quiz items; both page counters default to 1.
 */
package unnamed;

public final class QuizPaper {
    @JsonField(name="cp")
    public int currentPage = 1;
    @JsonField(name="qal")
    public QuizItem[] questions;
    @JsonField(name="tp")
    public int totalPages = 1;
}
