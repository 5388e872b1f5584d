/*
 * Interface the card-payment bridge prints through: a name to find the printer by, and one call
 * per non-fiscal printout.
 */
package unnamed;

/** The fiscal printer that the bridge prints card-payment slips and reports on (made by TerminalFactory). */
public interface CardPaymentTerminal {

	/** The name that [FiscalPrinter] PrimaryPrinter gives. */
	String getName();

	/** Prints one non-fiscal printout, handed over as the XML that the print container builds. */
	void printNonFiscal(String document) throws FiscalPrinterException;

	void close();
}
