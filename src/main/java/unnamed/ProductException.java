/*
 * A checked exception with a message and, optionally, the cause it wraps, as Receipt and
 * ReceiptLine throw it.
 */
package unnamed;

/** A product, or the line that should hold one, cannot be read. */
public class ProductException extends Exception {

	public ProductException(String message) {
		super(message);
	}

	public ProductException(String message, Throwable cause) {
		super(message, cause);
	}
}
