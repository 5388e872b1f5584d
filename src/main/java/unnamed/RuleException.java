/*
 * A checked exception; ReceiptState.recalculateLoyalty turns it into an ItemException that keeps
 * its message.
 */
package unnamed;

/** A discount or promotion rule could not be applied. */
public class RuleException extends Exception {

	public RuleException(String message) {
		super(message);
	}

	public RuleException(String message, Throwable cause) {
		super(message, cause);
	}
}
