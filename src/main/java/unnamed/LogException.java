/*
 * Checked exception carrying the cause that stopped a log from being created.
 */
package unnamed;

/** A log could not be created. */
public class LogException extends Exception {

	public LogException(String message, Throwable cause) {
		super(message, cause);
	}
}
