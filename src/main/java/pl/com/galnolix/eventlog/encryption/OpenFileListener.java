/*
 * Menu action that forwards a click to the viewer's openFile, passing the viewer's own output area
 * as the text target.
 */
package pl.com.galnolix.eventlog.encryption;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OpenFileListener implements ActionListener
{
	private final EncryptedLogViewer viewer;

	OpenFileListener(EncryptedLogViewer encryptedLogViewer)
	{
		viewer = encryptedLogViewer;
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		viewer.openFile(event, viewer.outputArea);
	}
}
