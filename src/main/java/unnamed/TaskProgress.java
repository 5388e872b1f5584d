/*
 * Builds the dialog in the constructor and passes every later change to the Swing event thread
 * with invokeLater, including showing and disposal. The changes therefore take effect in the order
 * the calls were made.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * A small window showing how far a background task is, for the panel that started it. Its
 * methods may be called from any thread.
 */
public class TaskProgress {

	private final JDialog dialog;
	private final JProgressBar bar = new JProgressBar(0, 100);
	/**
	 * Starts as a space so the label keeps its height before any message arrives.
	 */
	private final JLabel message = new JLabel(" ");

	public TaskProgress(Window owner) {
		dialog = new JDialog(owner);
		dialog.getContentPane().add(bar, BorderLayout.CENTER);
		dialog.getContentPane().add(message, BorderLayout.SOUTH);
		dialog.setSize(360, 90);
		dialog.setLocationRelativeTo(owner);
		SwingUtilities.invokeLater(() -> dialog.setVisible(true));
	}

	public void setTitle(String title) {
		SwingUtilities.invokeLater(() -> dialog.setTitle(title));
	}

	public void setProgress(ProgressKind kind, int value) {
		// The bar's range is 0 to 100, so value is a percentage.
		SwingUtilities.invokeLater(() -> bar.setValue(value));
	}

	public void setMessage(String text) {
		SwingUtilities.invokeLater(() -> message.setText(text));
	}

	public void close() {
		SwingUtilities.invokeLater(dialog::dispose);
	}
}
