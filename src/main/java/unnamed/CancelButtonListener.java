/*
 * Cancel-button handler: records a cancel on the dialog and also closes the editor when the
 * attached editor's session has already finished.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelButtonListener implements ActionListener {
	final CardPaymentEditorDialog dialog;

	CancelButtonListener(CardPaymentEditorDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Leaving WAITING ends the dialog's polling wait loop.
		dialog.state = EditorState.CANCEL;	
		dialog.shouldBreakListener = null;
		//Anulowanie to to samo co zamknięcie gdy zakończono sesję
		if (dialog.editor != null) {
			if (dialog.editor.isSessionFinished()) {
				dialog.closeEditor();
			}
		}
	}
}
