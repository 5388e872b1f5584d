/*
 * Sets the editor dialog's state to NO when its button fires; the dialog's wait ends on a state
 * change.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NoButtonListener implements ActionListener {
	final CardPaymentEditorDialog dialog;

	NoButtonListener(CardPaymentEditorDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		dialog.state = EditorState.NO;
	}
}
