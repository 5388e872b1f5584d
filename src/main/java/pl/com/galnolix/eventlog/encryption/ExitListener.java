/*
 * Menu action for the viewer's exit item that disposes whatever window holds the viewer.
 */
package pl.com.galnolix.eventlog.encryption;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

class ExitListener implements ActionListener
{
	private final EncryptedLogViewer viewer;

	ExitListener(EncryptedLogViewer encryptedLogViewer)
	{
		viewer = encryptedLogViewer;
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		// Closes the window that holds the viewer.
		Window window = SwingUtilities.getWindowAncestor(viewer);
		// The viewer may not sit in any window yet, so a null ancestor makes the item do nothing.
		if (window != null)
			window.dispose();
	}
}
