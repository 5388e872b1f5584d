/*
 * Checked exception for a failed card operation; the two-argument constructor keeps the underlying
 * failure as its chained cause.
 */
package pl.com.galnolix.cardpayment;

/** A card payment could not be carried out; the message is shown to the cashier. */
public class ECardPaymentException extends Exception {

	public ECardPaymentException(String message) {
		super(message);
	}

	public ECardPaymentException(String message, Throwable cause) {
		super(message, cause);
	}
}
