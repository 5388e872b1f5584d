/*
 * A service prints through this interface. It first calls freePrinter, as TCardPaymentServiceSpoof
 * does, and then printSlip for one slip or printCardPaymentDailyReport for a day-end report. Every
 * method can fail with ECardPaymentPrinterException, and PRINT_TYPE tells the printer which kind
 * of slip it is given.
 */
package pl.com.galnolix.cardpayment;

import java.util.List;

/** Prints card-payment slips and reports on the POS printer. */
public interface ICardPaymentPrinter {

	enum PRINT_TYPE {
		PIN, SIGNATURE, NON_APPROVAL, DECLINE
	}

	enum REPORT_MODE {
		UNKNOWN
	}

	/**
	 * Makes the printer free for a non-fiscal printout, closing what is pending on it.
	 * approved is true for the slips of approved and of reprinted transactions.
	 */
	void freePrinter(boolean force, boolean approved, String info) throws ECardPaymentPrinterException;

	/** Prints the lines of one slip; copy marks a reprint. */
	void printSlip(PRINT_TYPE type, List<String> lines, boolean copy) throws ECardPaymentPrinterException;

	void printCardPaymentDailyReport(TCardPaymentDailyReportData.TEFTDailyReportPrintableData data, REPORT_MODE mode)
			throws ECardPaymentPrinterException;
}
