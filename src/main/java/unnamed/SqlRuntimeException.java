/*
 * Carries a message and cause unchanged; RowIterator throws it because StructIterator's methods
 * declare no checked exceptions.
 */
package unnamed;

/** An unchecked database failure. */
public class SqlRuntimeException extends RuntimeException {

	public SqlRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
