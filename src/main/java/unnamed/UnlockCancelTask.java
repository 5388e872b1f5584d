/*
 * Re-enables only the dialog's cancel button and leaves every other control as it is.
 */
package unnamed;

class UnlockCancelTask implements Runnable {
	final CardPaymentEditorDialog dialog;

	UnlockCancelTask(CardPaymentEditorDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		dialog.cancelButton.setEnabled(true);
	}
}
