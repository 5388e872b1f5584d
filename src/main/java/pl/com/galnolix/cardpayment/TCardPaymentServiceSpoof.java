/*
 * Each transaction is a SpoofTransaction bound to the listener given to createTransaction, sharing
 * the service's name and printer. executePayment writes the whole result into the editor before
 * printing or telling the cashier, so the result stands even when the slip fails to print. The
 * cashier's message and closeEditor always come last.
 */
package pl.com.galnolix.cardpayment;

import java.util.Arrays;
import java.util.List;

import pl.com.galnolix.cardpayment.ICardPaymentEditor.CP_Direction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.EVEAuthorityLevel;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.EVEDialogResult;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.EVEDialogType;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.EVEInputMode;

import unnamed.Clock;

/**
 * A service with no terminal: each operation asks the cashier through the visual listener whether
 * it was carried out, and the answer (yes, no, cancel) is its result. An accepted operation prints
 * a confirmation slip.
 */
public class TCardPaymentServiceSpoof implements ICardPaymentService {

	private final String name;
	private final ICardPaymentPrinter printer;

	public TCardPaymentServiceSpoof(String name, ICardPaymentPrinter printer) {
		this.name = name;
		this.printer = printer;
	}

	@Override
	public ICardPaymentTransaction createTransaction(ICardPaymentVisualEditorListener listener) {
		return new SpoofTransaction(listener);
	}

	@Override
	public boolean isFeatureWaitForCardSwipe() {
		return false;
	}

	private static String operationName(CP_Direction direction) {
		// CPD_Pairing is the only direction left to the default branch.
		switch (direction) {
		case CPD_Sale:
			return "Sprzedaż";
		case CPD_Refund:
			return "Zwrot";
		case CPD_DayReport:
			return "Raport dobowy";
		case CPD_LastTransaction:
			return "Ostatnia transakcja";
		default:
			return "Parowanie terminala";
		}
	}

	private class SpoofTransaction implements ICardPaymentTransaction {

		private final ICardPaymentVisualEditorListener listener;

		SpoofTransaction(ICardPaymentVisualEditorListener listener) {
			this.listener = listener;
		}

		/** Every operation is simulated, the reprint of the last one too. */
		@Override
		public boolean isLastTransactionAvailable() {
			return true;
		}

		@Override
		public void executePayment(ICardPaymentEditor editor) {
			CP_Direction direction = editor.getDirection();
			// Only sales and refunds carry an amount. A sale reads "Sprzedaż na kwotę " followed
			// by the amount formatted with "0.00" and " zł", while a day report shows just its
			// name.
			boolean payment = direction == CP_Direction.CPD_Sale || direction == CP_Direction.CPD_Refund;
			String operation = operationName(direction)
					+ (payment ? " na kwotę " + editor.getAmount().format("0.00") + " zł" : "");

			// The dialog only asks a question: input mode None, length and timeout 0, and a null
			// break listener. The service name is its first parameter and the question its second.
			EVEDialogResult answer = listener.getExtInfo(EVEDialogType.YesNoCancel, name,
					operation + ". Czy operacja została wykonana?", EVEInputMode.None, 0, 0,
					EVEAuthorityLevel.CUSTOMER, null).getDialogResult();
			// Only Yes accepts; No, Cancel and a None result all leave the operation declined.
			boolean accepted = answer == EVEDialogResult.Yes;

			editor.setAcceptance(accepted);
			editor.setSessionFinished(true);
			// There is no card, so the account number is always cleared to an empty string.
			editor.setAccountNumber("");
			// Example: Cancel gives "Operację anulowano.", No or None gives "Operacja odrzucona.",
			// and Yes leaves the text empty.
			editor.setDeclinedMessage(accepted ? ""
					: answer == EVEDialogResult.Cancel ? "Operację anulowano." : "Operacja odrzucona.");

			if (accepted) {
				// The slip holds the service name, the operation text, the current time from Clock
				// and the acceptance line.
				List<String> lines = Arrays.asList(name, operation, Clock.now().format("yyyy-MM-dd HH:mm:ss"),
						"Operacja zaakceptowana");
				try {
					// The printer is freed for a non-fiscal printout before the slip, with
					// approved set to true.
					printer.freePrinter(false, true, "");
					// Payments print as PIN slips and other operations as NON_APPROVAL. The lines
					// go to the printer as they are, without the closing lines that
					// TCardPaymentTools adds.
					printer.printSlip(payment ? ICardPaymentPrinter.PRINT_TYPE.PIN : ICardPaymentPrinter.PRINT_TYPE.NON_APPROVAL,
							lines, false);
				} catch (ECardPaymentPrinterException e) {
					listener.showErrorMessage("Nie wydrukowano potwierdzenia.", e);
				}
			}
			// The final message repeats the decline text, and closeEditor runs on every path that
			// returns normally, accepted or not.
			listener.setMessage(accepted ? "Operacja zaakceptowana." : editor.getDeclinedMessage());
			listener.closeEditor();
		}
	}
}
