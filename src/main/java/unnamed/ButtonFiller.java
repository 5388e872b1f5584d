/*
 * A transparent 5 by 35 pixel spacer; because it is not opaque, the dialog's background shows
 * through.
 */
package unnamed;

import java.awt.Dimension;

import javax.swing.JPanel;

/** The gap to the right of each button of CardPaymentEditorDialog. */
class ButtonFiller extends JPanel {
	final CardPaymentEditorDialog dialog;

	ButtonFiller(CardPaymentEditorDialog dialog) {
		this.dialog = dialog;
		setOpaque(false);
		setPreferredSize(new Dimension(5, 35));
	}
}
