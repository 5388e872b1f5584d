/*
 * Holds a customer card number, empty until set, and writes a line with that number and a barcode
 * to the sale log.
 */
package unnamed;

import java.util.logging.Level;

import pl.com.galnolix.pcpos7.application.main.PosApplication;

/** The customer card given on a receipt. */
public class CustomerCard {

	String number = "";

	/** Records a consignment sale on the card in the sale log. */
	public void log(String barcode) {
		PosApplication.getSaleLog().log(Level.INFO, "Sprzedaż komisowa " + barcode + ", karta klienta: " + number);
	}
}
