/*
 * Shows and enables Yes and No and hides Close and Cancel; OK and the input field keep whatever
 * state they had.
 */
package unnamed;

/** Like YesNoShowTask, but enables only the answers: the break listener, not Cancel, ends the question. */
class ShowYesNoBreakTask implements Runnable {
	final CardPaymentEditorDialog dialog;

	ShowYesNoBreakTask(CardPaymentEditorDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		dialog.yesButton.setVisible(true);
		dialog.noButton.setVisible(true);
		dialog.closeButton.setVisible(false);
		dialog.cancelButton.setVisible(false);
		dialog.yesButton.setEnabled(true);
		dialog.noButton.setEnabled(true);
	}
}
