/*
 * A checked exception that keeps both a message and the underlying cause.
 */
package unnamed;

/** A failure of a database transaction. */
public class TransactionException extends Exception {

	public TransactionException(String message, Throwable cause) {
		super(message, cause);
	}
}
