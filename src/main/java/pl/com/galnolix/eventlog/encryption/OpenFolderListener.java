/*
 * Menu action that forwards a click to the viewer's openFolder, which decrypts a whole folder into
 * a LogDec subfolder.
 */
package pl.com.galnolix.eventlog.encryption;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OpenFolderListener implements ActionListener
{
	private final EncryptedLogViewer viewer;

	OpenFolderListener(EncryptedLogViewer encryptedLogViewer)
	{
		viewer = encryptedLogViewer;
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		viewer.openFolder(event);
	}
}
