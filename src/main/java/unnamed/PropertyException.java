/*
 * A checked exception that always carries a message and the cause it wraps.
 */
package unnamed;

/** The properties of a line's product cannot be read. */
public class PropertyException extends Exception {

	public PropertyException(String message, Throwable cause) {
		super(message, cause);
	}
}
