/*
 * Both print methods end in printSlip with a new list built from the caller's lines, so the
 * caller's list is never changed. The longer overload only forwards to the shorter one with copy
 * set to false.
 */
package pl.com.galnolix.cardpayment;

import java.util.ArrayList;
import java.util.List;

import unnamed.CardPaymentConfig;
import unnamed.CardPaymentTerminal;

/** Prints card slips through a service's printer, closing each with the lines of its kind. */
public class TCardPaymentTools {

	/**
	 * The slip of a transaction just approved. The printer model and settings are those the service
	 * was made with; the print container already lays the slip out for its printer.
	 */
	public static void print(CardPaymentTerminal printerModel, ICardPaymentPrinter.PRINT_TYPE type,
			ICardPaymentPrinter printer, CardPaymentConfig printerSettings, List<String> lines,
			ICardPaymentVisualEditorListener listener) throws ECardPaymentPrinterException {
		print(type, printer, lines, false);
	}

	/** copy marks a reprint, headed "KOPIA". */
	public static void print(ICardPaymentPrinter.PRINT_TYPE type, ICardPaymentPrinter printer, List<String> lines,
			boolean copy) throws ECardPaymentPrinterException {
		List<String> slip = new ArrayList<>();
		if (copy) {
			slip.add("*** KOPIA ***");
		}
		slip.addAll(lines);
		// Example: lines A and B with SIGNATURE and copy true print as "*** KOPIA ***", A, B, an
		// empty line, the dotted line and "Podpis klienta". NON_APPROVAL and DECLINE get no
		// closing lines.
		if (type == ICardPaymentPrinter.PRINT_TYPE.PIN) {
			slip.add("Zatwierdzono kodem PIN");
		} else if (type == ICardPaymentPrinter.PRINT_TYPE.SIGNATURE) {
			slip.add("");
			slip.add("................................");
			slip.add("Podpis klienta");
		}
		printer.printSlip(type, slip, copy);
	}
}
