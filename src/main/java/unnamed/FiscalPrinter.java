/*
 * Contract a receipt uses to ask the printer whether a line is already fiscal, which operations
 * are permitted, and whether a line or product may go on.
 */
package unnamed;

/** The fiscal printer as receipt lines ask it. */
public interface FiscalPrinter {

	/** Whether the line has been printed fiscally. */
	boolean isFiscal(LineRef ref);

	boolean canReprint();

	boolean canVoid();

	boolean allowDiscount();

	/** Checks a line and its extra lines before they go on the receipt. */
	void verify(Receipt receipt, ReceiptLine line, ReceiptLine[] extra) throws FiscalException;

	/** Whether the printer refuses this product. */
	boolean isLocked(String name, String barcode, String category);
}
