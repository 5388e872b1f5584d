/*
 * Wraps the note text, and toString returns it unchanged.
 */
package unnamed;

/** The note on a receipt line, as cashier events pass it on. */
public class PaymentInfo {

	private final String text;

	PaymentInfo(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
