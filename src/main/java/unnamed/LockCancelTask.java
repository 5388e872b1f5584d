/*
 * Disables the editor dialog's cancel button whenever this task is run.
 */
package unnamed;

class LockCancelTask implements Runnable {
	final CardPaymentEditorDialog dialog;

	LockCancelTask(CardPaymentEditorDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		dialog.cancelButton.setEnabled(false);
	}
}
