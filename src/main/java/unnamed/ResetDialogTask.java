/*
 * A Runnable that resets the button panel and input field of a CardPaymentEditorDialog, hiding
 * every fixed button except Close.
 */
package unnamed;

import java.awt.Component;

/** Puts the dialog back as it is between questions: only Close shown, no input, no menu. */
class ResetDialogTask implements Runnable {
	final CardPaymentEditorDialog dialog;

	ResetDialogTask(CardPaymentEditorDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		// Removes the menu items shown last; the next menu may already have replaced menuButtons.
		for (Component c : dialog.buttonPanel.getComponents()) {
			// Anything other than the five fixed buttons is removed, whatever added it;
			// getComponents returns an array, so removing components during the loop does not
			// disturb it.
			if (c != dialog.cancelButton && c != dialog.closeButton && c != dialog.yesButton && c != dialog.noButton
					&& c != dialog.okButton) {
				dialog.buttonPanel.remove(c);
			}
		}
		dialog.yesButton.setVisible(false);
		dialog.noButton.setVisible(false);
		dialog.okButton.setVisible(false);
		dialog.cancelButton.setVisible(false);
		dialog.inputField.setVisible(false);
		dialog.closeButton.setVisible(true);
		// After components are removed, the panel needs revalidate and repaint to lay out and show
		// the change.
		dialog.buttonPanel.revalidate();
		dialog.buttonPanel.repaint();
	}
}
