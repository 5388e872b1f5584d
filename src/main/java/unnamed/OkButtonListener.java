/*
 * Sets the editor dialog's state to OK when its button fires; MenuItemListener sets the same
 * state.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkButtonListener implements ActionListener {
	final CardPaymentEditorDialog dialog;

	OkButtonListener(CardPaymentEditorDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		dialog.state = EditorState.OK;
	}
}
