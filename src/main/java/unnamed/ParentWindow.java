/*
 * Declares what a program window offers to code that runs in it: a progress dialog, an error
 * message, and running functions and screen actions by their codes.
 */
package unnamed;

/** A window of the program that runs functions and screen actions and shows progress and errors. */
public interface ParentWindow {

	ProgressDialog createProgressDialog(String title, int maximum, boolean indeterminate, boolean showMessages,
			boolean cancelable, boolean modal);

	void showError(String title, String message);

	/** Runs the window's function of this code. */
	void executeFunction(int code);

	/** Runs the window's screen action of this code. */
	void runScreenAction(int code);
}
