/*
 * When run, swaps the dialog's OK button for its close button.
 */
package unnamed;

class HideErrorTask implements Runnable {
	final CardPaymentEditorDialog dialog;

	HideErrorTask(CardPaymentEditorDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		dialog.okButton.setVisible(false);
		dialog.closeButton.setVisible(true);
	}
}
