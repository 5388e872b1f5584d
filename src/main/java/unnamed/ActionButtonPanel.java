/*
 * A panel that keeps its button's enabled state in step with its own.
 */
package unnamed;

import java.awt.LayoutManager;

import javax.swing.JButton;
import javax.swing.JPanel;

/** One button of CardPaymentEditorDialog with its filler; enabling the panel enables its button. */
class ActionButtonPanel extends JPanel {
	final CardPaymentEditorDialog dialog;
	private JButton button;

	ActionButtonPanel(CardPaymentEditorDialog dialog, LayoutManager layout) {
		super(layout);
		this.dialog = dialog;
	}

	void setButton(JButton button) {
		this.button = button;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Before setButton is called only the panel changes, and a button set later keeps whatever
		// state it already had, so set the button first.
		if (button != null) {
			button.setEnabled(enabled);
		}
	}
}
