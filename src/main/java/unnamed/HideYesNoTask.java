/*
 * When run, hides the yes and no buttons and leaves only the close button showing.
 */
package unnamed;

class HideYesNoTask implements Runnable {
	final CardPaymentEditorDialog dialog;

	HideYesNoTask(CardPaymentEditorDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		dialog.yesButton.setVisible(false);
		dialog.noButton.setVisible(false);
		dialog.closeButton.setVisible(true);
	}
}
