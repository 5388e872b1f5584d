/*
 * Adds the printer number, recipe and barcode to what a StockLine already offers.
 */
package unnamed;

/** A product as the set log and the set discount rule read it. */
public interface ReceiptItemInfo extends StockLine {

	int getPrinterNumber();

	Recipe getRecipe();

	String getBarcode();
}
