/*
 * Checked exception that always carries the underlying cause along with its message.
 */
package unnamed;

/** A sale or one of its lines could not be read or changed. */
public class SaleException extends Exception {

    public SaleException(String message, Throwable cause) {
        super(message, cause);
    }
}
