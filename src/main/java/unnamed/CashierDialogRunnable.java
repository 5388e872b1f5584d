/*
 * Asks the cashier a yes/no question on whichever thread runs it, then leaves the reply frame for
 * the caller to collect through result(). The terminal link builds the frame.
 */
package unnamed;

import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.ACTION_DESTINATION;
import pl.com.galnolix.cardpayment.TTag;

/**
 * Asks the cashier the terminal's question (op_70, its text in DF60) and builds the answer:
 * op_71 with value "1" for yes, "0" for no.
 */
class CashierDialogRunnable implements Runnable {

	private final TpePaymentTransaction transaction;
	private final TerminalLink tl;
	private final TerminalMessage question;
	private final CashierDialogListener dialogListener;
	/**
	 * volatile so a thread polling result() sees the frame that run() wrote on another thread.
	 */
	private volatile byte[] result;

	CashierDialogRunnable(TpePaymentTransaction transaction, TerminalLink tl, TerminalMessage question,
			CashierDialogListener dialogListener) {
		this.transaction = transaction;
		this.tl = tl;
		this.question = question;
		this.dialogListener = dialogListener;
	}

	@Override
	public void run() {
		String text = "";
		for (TTag tag : question.tags) {
			// If several DF60 tags are present the last one wins; with none the question text
			// stays empty.
			if (tag.getField() == 0xDF60) {
				text = tag.getValueAsAN();
			}
		}
		boolean yes = transaction.listener.getYesNo(text, dialogListener, ACTION_DESTINATION.CASHIER);
		result = tl.buildMessage(MessageDirection.UP0_toTerminal, MessageType.tt_01CardPayment,
				OperationCode.op_71CashierDialogResult, yes ? "1" : "0");
	}

	/** The answer's frame, or null while the cashier has not answered. */
	byte[] result() {
		return result;
	}
}
