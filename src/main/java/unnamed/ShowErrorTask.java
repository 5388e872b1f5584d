/*
 * Turns the dialog into an error acknowledgement: Yes, No, Close and Cancel are hidden, and only
 * OK is shown and enabled.
 */
package unnamed;

class ShowErrorTask implements Runnable {
	final CardPaymentEditorDialog dialog;

	ShowErrorTask(CardPaymentEditorDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		dialog.yesButton.setVisible(false);
		dialog.noButton.setVisible(false);
		dialog.closeButton.setVisible(false);
		dialog.cancelButton.setVisible(false);
		dialog.okButton.setVisible(true);
		dialog.okButton.setEnabled(true);
	}
}
