/*
 * Turns the ok, yes, no, close and cancel buttons and the input field back on in one step. The
 * dialog is fixed at construction, so one task serves one dialog.
 */
package unnamed;

/** Enables what lockEditor disabled; runs on the event thread. */
class UnlockEditorTask implements Runnable {
	final CardPaymentEditorDialog dialog;

	UnlockEditorTask(CardPaymentEditorDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		dialog.okButton.setEnabled(true);
		dialog.yesButton.setEnabled(true);
		dialog.noButton.setEnabled(true);
		dialog.closeButton.setEnabled(true);
		dialog.cancelButton.setEnabled(true);
		dialog.inputField.setEnabled(true);
	}
}
