/*
 * A checked exception with a message only and no cause attached.
 */
package unnamed;

/** A transaction could not be opened, e.g. because one is already open. */
public class TransactionOpenException extends Exception {

	public TransactionOpenException(String message) {
		super(message);
	}
}
