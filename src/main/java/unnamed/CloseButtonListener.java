/*
 * Runs when the dialog's close button is pressed. It changes the shared dialog fields before
 * calling closeEditor, so the closing code sees the cancel state.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseButtonListener implements ActionListener {
	final CardPaymentEditorDialog dialog;

	CloseButtonListener(CardPaymentEditorDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Ends any running wait as a cancel and closes the dialog.
		dialog.state = EditorState.CANCEL;
		dialog.shouldBreakListener = null;
		dialog.closeEditor();
	}
}
