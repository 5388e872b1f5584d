/*
 * Lets a long task add typed messages to the dialog showing it and replace that dialog's status
 * line.
 */
package unnamed;

/** A dialog that shows the progress of a long operation. */
public interface ProgressDialog {

	void addMessage(MessageType type, String message);

	void setStatusText(String text);
}
