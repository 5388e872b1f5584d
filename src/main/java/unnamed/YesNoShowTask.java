/*
 * Event-queue task that swaps the Close and Cancel buttons for Yes and No, then queues an unlock.
 */
package unnamed;

class YesNoShowTask implements Runnable {
	final CardPaymentEditorDialog dialog;

	YesNoShowTask(CardPaymentEditorDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		dialog.yesButton.setVisible(true);
		dialog.noButton.setVisible(true);
		dialog.closeButton.setVisible(false);
		dialog.cancelButton.setVisible(false);	
		dialog.unlockEditor();
	}
}
