/*
 * A payment result whose string form is the text it was built with.
 */
package unnamed;

public final class PayResultMessage extends PayResult {
	
	public PayResultMessage(String text) {
		super();
		this.text = text;
	}

	private String text;
	
	@Override
	public String toString() {
		return text;
	}
}
