/*
 * Drives Swing dialogs from a test: press polls the showing frames for an enabled button with a
 * given label, optionally fills the first shown text field, and clicks the button. message reads
 * the text of the first shown text area. All component access goes through invokeAndWait, so each
 * search sees the UI only after the events already queued have run. The search is depth-first
 * through each showing frame and returns the first match.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/** Plays the cashier at a CardPaymentEditorDialog: presses its buttons on the event thread. */
public final class Cashier {

	/**
	 * From a background thread, waits until a button labelled text is shown and enabled, types
	 * input (if any) into the shown input field and presses the button. Start it after the previous
	 * question has returned: the search runs on the event thread, behind that question's tasks.
	 */
	public static Thread press(String text, String input) {
		Thread t = new Thread(() -> {
			AtomicBoolean done = new AtomicBoolean();
			// Polling gives up after ten seconds without any error; the thread simply ends, so a
			// caller that joins it must check the outcome itself.
			long end = System.currentTimeMillis() + 10000;
			while (!done.get() && System.currentTimeMillis() < end) {
				onEdt(() -> {
					JButton b = find(JButton.class, text);
					if (b != null) {
						JTextField field = find(JTextField.class, null);
						if (input != null && field != null) {
							field.setText(input);
						}
						b.doClick();
						done.set(true);
					}
				});
				// Pauses between attempts so the event thread can process the dialog's pending
				// work.
				NumberUtil.sleep(20);
			}
		});
		// A daemon thread, so one still polling for a button that never appears cannot keep the
		// JVM alive after the tests.
		t.setDaemon(true);
		t.start();
		return t;
	}

	public static Thread press(String text) {
		return press(text, null);
	}

	/** The message now shown to the cashier. */
	public static String message() {
		AtomicReference<String> text = new AtomicReference<>();
		onEdt(() -> {
			JTextArea area = find(JTextArea.class, null);
			text.set(area == null ? null : area.getText());
		});
		return text.get();
	}

	private static void onEdt(Runnable r) {
		try {
			EventQueue.invokeAndWait(r);
		} catch (Exception e) {
			// An interruption, or an exception thrown by r, surfaces as an unchecked exception
			// that fails the test.
			throw new IllegalStateException(e);
		}
	}

	private static <T extends Component> T find(Class<T> type, String text) {
		for (Frame f : Frame.getFrames()) {
			T c = f.isShowing() ? find(f, type, text) : null;
			if (c != null) {
				return c;
			}
		}
		return null;
	}

	private static <T extends Component> T find(Container parent, Class<T> type, String text) {
		for (Component c : parent.getComponents()) {
			// The JButton cast runs only when text is non-null, and the callers pass a text only
			// when searching for JButton. A disabled or hidden component is skipped, but its
			// children are still searched.
			if (type.isInstance(c) && c.isShowing() && c.isEnabled()
					&& (text == null || text.equals(((JButton) c).getText()))) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T found = find((Container) c, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
