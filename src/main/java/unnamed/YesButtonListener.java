/*
 * On any action event it sets the dialog's shared state to YES and changes or notifies nothing
 * else.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class YesButtonListener implements ActionListener {
	final CardPaymentEditorDialog dialog;

	YesButtonListener(CardPaymentEditorDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		dialog.state = EditorState.YES;
	}
}
