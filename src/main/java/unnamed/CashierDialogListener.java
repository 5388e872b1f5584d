/*
 * Lets a running cashier dialog ask whether to stop: each call returns the transaction's
 * cashierDone flag, which other code sets.
 */
package unnamed;

import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.IVEShouldBreakListener;

/** Ends a cashier dialog once the terminal has answered it itself or the time ran out. */
class CashierDialogListener implements IVEShouldBreakListener {

	private final TpePaymentTransaction transaction;

	CashierDialogListener(TpePaymentTransaction owner, TpePaymentTransaction transaction) {
		this.transaction = transaction;
	}

	@Override
	public boolean shouldBreak() {
		return transaction.cashierDone;
	}
}
