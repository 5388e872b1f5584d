/*
 * Checked exception whose message is the DiscountError's text.
 */
package unnamed;

/** A discount refused for a DiscountError. */
public class DiscountException extends Exception {

	public DiscountException(DiscountError error) {
		super(error.getText());
	}
}
