/*
 * Checked exception carrying the printer's reason for refusing a receipt line.
 */
package unnamed;

/** The fiscal printer refuses a line. */
public class FiscalException extends Exception {

	public FiscalException(String message) {
		super(message);
	}
}
