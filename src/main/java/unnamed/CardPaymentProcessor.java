/*
 * Call initialize before any operation, and call none after dispose, which drops the service. Each
 * public operation maps to a card direction and goes through run. Only pay and refund carry an
 * amount; the others pass zero.
 */
package unnamed;

import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentEditor.CP_Direction;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.TCardPaymentFactory;
import pl.com.galnolix.jni.JniComponentFactory;

/**
 * Runs the bridge's card operations through the service named in [Application] CardPayment. Each
 * operation runs on the caller's thread with a new CardPaymentEditorDialog as the cashier's
 * screen, and returns when the dialog has been closed.
 */
public class CardPaymentProcessor {

	private String type;
	private CardPaymentLog log;
	private ICardPaymentService service;

	/** Slips go to the fiscal printer through an XML print container. */
	public void initialize(String type, String appDir, CardPaymentTerminal fiscalPrinter, CardPaymentConfig config,
			CardPaymentLog log) throws Exception {
		this.type = type;
		this.log = log;
		// The fiscal printer is handed over twice: once wrapped in a print container and once as
		// itself.
		service = CardPaymentServiceFactory.createService(type, appDir, "", log, log, log,
				JniComponentFactory.createPrintContainer(fiscalPrinter.getName(), fiscalPrinter),
				JniComponentFactory.createDefaultSerialPort(), fiscalPrinter, config, null);
	}

	public void dispose() {
		service = null;
	}

	public boolean pay(Amount amount) {
		return run(CP_Direction.CPD_Sale, amount);
	}

	public boolean refund(Amount amount) {
		return run(CP_Direction.CPD_Refund, amount);
	}

	public boolean lastTransaction() {
		return run(CP_Direction.CPD_LastTransaction, AmountParser.ZERO);
	}

	public boolean dayReport() {
		return run(CP_Direction.CPD_DayReport, AmountParser.ZERO);
	}

	public boolean pairing() {
		return run(CP_Direction.CPD_Pairing, AmountParser.ZERO);
	}

	/** The bridge keeps no POS, transaction or receipt numbers: its native host does. */
	private boolean run(CP_Direction direction, Amount amount) {
		ICardPaymentEditor editor = TCardPaymentFactory.createCardPaymentEditor(direction, false, amount,
				AmountParser.ZERO, 0, 0, 0, "", null, type, 0, null, null, null);
		CardPaymentEditorDialog dialog = new CardPaymentEditorDialog();
		try {
			// The editor goes to the dialog before the dialog is shown and before the service
			// runs, so the service's messages have a place to appear.
			dialog.attachEditor(editor);
			dialog.setVisible(true);
			service.createTransaction(dialog).executePayment(editor);
			// A declined or reporting service leaves its message on screen until the cashier closes it.
			while (!dialog.isFinished()) {
				// Polls every 100 ms, which blocks the caller's thread until the cashier closes
				// the dialog.
				NumberUtil.sleep(100);
			}
		} finally {
			// Runs even when the service throws, so no dialog is left open; in that case the
			// exception skips the log line below.
			dialog.dispose();
		}
		// Amounts are logged with two places, so 12.5 appears as "12.50"; the outcome comes from
		// the editor, not from executePayment.
		log.log(Level.INFO, direction + " " + amount.format("0.00") + ": "
				+ (editor.isAcceptance() ? "zaakceptowana" : "odrzucona (" + editor.getDeclinedMessage() + ")"));
		return editor.isAcceptance();
	}
}
