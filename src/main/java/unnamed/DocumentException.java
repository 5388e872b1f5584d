/*
 * Checked exception for database document failures, with a message and an optional underlying
 * cause.
 */
package unnamed;

/** A failure while reading or writing documents and records in the database. */
public class DocumentException extends Exception {

	public DocumentException(String message) {
		super(message);
	}

	public DocumentException(String message, Throwable cause) {
		super(message, cause);
	}
}
