package unnamed;

/**
 * The quality-feedback object that submitFeedback sends (written with JsonParser.toJson). No
 * caller builds one with content.
 */
public final class QualityFeedback {
}
