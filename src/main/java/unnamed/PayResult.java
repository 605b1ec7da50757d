package unnamed;

/**
 * The outcome a payment channel reports; toString() gives the text that is sent to the server.
 */
public abstract class PayResult {
}
