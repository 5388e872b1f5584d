/*
 * A checked exception; StockService wraps SQL and document failures in it and keeps the cause.
 */
package unnamed;

/** The stock of a product could not be read or changed. */
public class StockLockException extends Exception {

	public StockLockException(String message, Throwable cause) {
		super(message, cause);
	}
}
