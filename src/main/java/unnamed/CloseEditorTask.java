/*
 * A Runnable that sets the dialog's finished flag, then hides the dialog, on whichever thread runs
 * it.
 */
package unnamed;

/** The only place that marks the dialog finished. */
class CloseEditorTask implements Runnable {
	final CardPaymentEditorDialog dialog;

	CloseEditorTask(CardPaymentEditorDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		dialog.finished = true;
		dialog.setVisible(false);
	}
}
