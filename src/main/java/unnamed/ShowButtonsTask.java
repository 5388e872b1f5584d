/*
 * Switches the dialog's button area to a set the caller chooses. run hides the five standard
 * buttons, then shows and enables each given panel, first adding it to the button panel if it is
 * elsewhere. The input field is shown only when input is enabled and the mode is not None. The
 * panel is laid out again at the end, since buttons may have been added.
 */
package unnamed;

import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.EVEInputMode;

/** Shows just the given buttons, enabled, adding menu buttons to the panel; the input field only for a mode that takes text. */
class ShowButtonsTask implements Runnable {
	final CardPaymentEditorDialog dialog;
	final EVEInputMode inputMode;
	final ActionButtonPanel[] buttons;
	final boolean enableInput;

	ShowButtonsTask(CardPaymentEditorDialog dialog, EVEInputMode inputMode, ActionButtonPanel[] buttons, boolean enableInput) {
		this.dialog = dialog;
		this.inputMode = inputMode;
		this.buttons = buttons;
		this.enableInput = enableInput;
	}

	@Override
	public void run() {
		dialog.closeButton.setVisible(false);
		dialog.cancelButton.setVisible(false);
		dialog.yesButton.setVisible(false);
		dialog.noButton.setVisible(false);
		dialog.okButton.setVisible(false);
		for (ActionButtonPanel b : buttons) {
			// A button is added only when its parent differs, so one already on the panel keeps
			// its place instead of moving to the end.
			if (b.getParent() != dialog.buttonPanel) {
				dialog.buttonPanel.add(b);
			}
			b.setVisible(true);
			b.setEnabled(true);
		}
		boolean input = enableInput && inputMode != EVEInputMode.None;
		dialog.inputField.setVisible(input);
		dialog.inputField.setEnabled(input);
		if (input) {
			dialog.inputField.requestFocusInWindow();
		}
		dialog.buttonPanel.revalidate();
		dialog.buttonPanel.repaint();
	}
}
