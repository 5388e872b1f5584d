/*
 * Checked exception for failures to open or print, optionally wrapping the underlying cause.
 */
package unnamed;

/** The fiscal printer could not be opened or could not print. */
public class FiscalPrinterException extends Exception {

	public FiscalPrinterException(String message) {
		super(message);
	}

	public FiscalPrinterException(String message, Throwable cause) {
		super(message, cause);
	}
}
