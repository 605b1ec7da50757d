/*
 * A payment result whose toString returns its text.
 */
package unnamed;

public final class PayResultText extends PayResult {
	
	public PayResultText(String text) {
		super();
		this.text = text;
	}

	private String text;
	
	@Override
	public String toString() {
		return text;
	}
}
