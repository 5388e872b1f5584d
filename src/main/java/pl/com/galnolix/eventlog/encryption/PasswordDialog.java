/*
 * Builds an option pane holding the prompt and a password field and shows it as a modal dialog.
 * Once the dialog closes, it reads the value chosen in the pane. The field's content is returned
 * only when that value is OK.
 */
package pl.com.galnolix.eventlog.encryption;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

/**
 * Modal prompt for the password of the encrypted logs.
 */
class PasswordDialog
{
	/** Returns what was typed, or null when the prompt is cancelled. */
	String askPassword(String prompt)
	{
		JPasswordField field = new JPasswordField(20);
		JOptionPane pane = new JOptionPane(new Object[] { prompt, field }, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		// Enter in the field confirms the prompt.
		field.addActionListener(e -> pane.setValue(JOptionPane.OK_OPTION));
		JDialog dialog = pane.createDialog("Has" + '\u0142' + "o");
		// Each time the dialog gains focus, focus moves into the password field, so typing goes
		// there at once.
		dialog.addWindowFocusListener(new WindowAdapter()
		{
			@Override
			public void windowGainedFocus(WindowEvent e)
			{
				field.requestFocusInWindow();
			}
		});
		// setVisible blocks here until the modal dialog is closed; dispose then releases it.
		dialog.setVisible(true);
		dialog.dispose();
		// getValue holds the Integer OK_OPTION only after OK or Enter; Cancel, closing the window
		// or no value at all make this return null.
		if (!Integer.valueOf(JOptionPane.OK_OPTION).equals(pane.getValue()))
			return null;
		return new String(field.getPassword());
	}
}
