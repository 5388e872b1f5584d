/*
 * Runnable that hides the dialog's yes and no buttons and shows its close button instead.
 */
package unnamed;

class HideYesNoBreakTask implements Runnable {
	final CardPaymentEditorDialog dialog;

	HideYesNoBreakTask(CardPaymentEditorDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		dialog.yesButton.setVisible(false);
		dialog.noButton.setVisible(false);
		dialog.closeButton.setVisible(true);
	}
}
