/*
 * Records which menu item was chosen on the editor dialog and sets its state to OK, the same state
 * OkButtonListener sets.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MenuItemListener implements ActionListener {
	final CardPaymentEditorDialog dialog;

	MenuItemListener(CardPaymentEditorDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The action command is the item's label; it is set before the state ends the wait.
		dialog.menuChoice = e.getActionCommand();
		dialog.state = EditorState.OK;
	}
}
