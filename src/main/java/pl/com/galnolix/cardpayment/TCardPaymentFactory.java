/*
 * Builds the pieces a card operation needs: the editor carrying the request, a service with no
 * terminal, and two print containers. One container drops everything. The other sends every slip
 * and report to a CardPaymentTerminal as one XML non-fiscal printout. The XML container's methods
 * all go through its private print, which escapes the printer name and each line and turns
 * FiscalPrinterException into ECardPaymentPrinterException. The spoof service is handed one of
 * these containers and prints its confirmation slips into it.
 */
package pl.com.galnolix.cardpayment;

import java.util.List;

import unnamed.Amount;
import unnamed.CardPaymentSession;
import unnamed.CardPaymentTerminal;
import unnamed.DisplayContext;
import unnamed.FiscalPrinterException;
import unnamed.PrintContext;
import unnamed.PrinterConfig;
import unnamed.WindowContext;

/** Makes the framework's editors, its spoof service and its print containers. */
public class TCardPaymentFactory {

	/** The operations that a card-payment monitor is told of. */
	public enum TMonCardPaymentOperationTypes {
		ExecutePayment, IsAcceptance
	}

	/**
	 * The printer and screen settings serve services that lay out their own slips and screens; the
	 * services of this program print through their print container and ask through the listener,
	 * so the editor keeps only the operation and its numbers.
	 */
	public static ICardPaymentEditor createCardPaymentEditor(ICardPaymentEditor.CP_Direction direction, boolean manualSale,
			Amount amount, Amount amountCashback, int posNumber, int posTransactionNumber, int printerCpi,
			String printerFontName, PrinterConfig printerConfig, String serviceName, int receiptNumber,
			PrintContext printContext, DisplayContext displayContext, WindowContext windowContext) {
		return new TCardPaymentEditor(direction, manualSale, amount, amountCashback, posNumber, posTransactionNumber);
	}

	/** The service of CardPayment=None; it prints its slips into printContainer. */
	public static ICardPaymentService createServiceSpoof(ICardPaymentPrintContainer printContainer) {
		// The spoof's name is fixed here; it is passed to the cashier's dialog and printed as the
		// first line of each slip.
		return new TCardPaymentServiceSpoof("Serwis testowy (bez terminala)", printContainer);
	}

	/** A container that prints nothing, for services given no printer. */
	public static ICardPaymentPrintContainer createPrintContainerSpoof() {
		// Every method is empty and throws nothing, so a service using this container always sees
		// printing succeed.
		return new ICardPaymentPrintContainer() {
			@Override
			public void freePrinter(boolean force, boolean approved, String info) {
			}

			@Override
			public void printSlip(PRINT_TYPE type, List<String> lines, boolean copy) {
			}

			@Override
			public void printCardPaymentDailyReport(TCardPaymentDailyReportData.TEFTDailyReportPrintableData data,
					REPORT_MODE mode) {
			}
		};
	}

	/**
	 * A container that sends each slip and report to the fiscal printer as one XML non-fiscal
	 * printout: {@code <printout printer=".." type="PIN" copy="false"><line>..</line></printout>}.
	 */
	public static ICardPaymentPrintContainer createPrintContainerXml(CardPaymentTerminal printer, String printerName,
			CardPaymentSession session) throws ECardPaymentException {
		// Failing here, when the container is made, means a missing printer is reported at setup
		// rather than at the first slip.
		if (printer == null) {
			throw new ECardPaymentException("Brak drukarki " + printerName + " dla wydruków kart płatniczych");
		}
		return new ICardPaymentPrintContainer() {
			// The bridge's host closes its own fiscal receipts, so nothing is pending on the printer.
			@Override
			public void freePrinter(boolean force, boolean approved, String info) {
			}

			@Override
			public void printSlip(PRINT_TYPE type, List<String> lines, boolean copy) throws ECardPaymentPrinterException {
				// The slip kind goes into the type attribute under its enum name, for example PIN
				// or SIGNATURE.
				print(type.name(), lines, copy);
			}

			@Override
			public void printCardPaymentDailyReport(TCardPaymentDailyReportData.TEFTDailyReportPrintableData data,
					REPORT_MODE mode) throws ECardPaymentPrinterException {
				// Reports use the slip format with type REPORT and are never marked as a copy; the
				// report mode is not written.
				print("REPORT", data.getLines(), false);
			}

			private void print(String type, List<String> lines, boolean copy) throws ECardPaymentPrinterException {
				// Example: printer name "A", type PIN, copy true and one line "x<y" give the
				// opening tag printout printer="A" type="PIN" copy="true", then a line element
				// holding x&lt;y, then the closing tag. The opening tag and each line end with a
				// newline; the closing tag does not.
				StringBuilder xml = new StringBuilder("<printout printer=\"").append(escape(printerName))
						.append("\" type=\"").append(type).append("\" copy=\"").append(copy).append("\">\n");
				for (String line : lines) {
					xml.append("<line>").append(escape(line)).append("</line>\n");
				}
				xml.append("</printout>");
				try {
					printer.printNonFiscal(xml.toString());
				} catch (FiscalPrinterException e) {
					throw new ECardPaymentPrinterException("Błąd wydruku na drukarce " + printerName + ": " + e.getMessage(), e);
				}
			}
		};
	}

	private static String escape(String text) {
		// & must be replaced first; done last, it would turn the &lt; made from "<" into &amp;lt;.
		// Apostrophes are left as they are, which attribute values in double quotes allow.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
