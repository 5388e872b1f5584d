/*
 * Checked exception for printing failures; the XML print container wraps each
 * FiscalPrinterException in it and keeps that exception as the cause.
 */
package pl.com.galnolix.cardpayment;

/** A card-payment slip or report could not be printed. */
public class ECardPaymentPrinterException extends Exception {

	public ECardPaymentPrinterException(String message) {
		super(message);
	}

	public ECardPaymentPrinterException(String message, Throwable cause) {
		super(message, cause);
	}
}
