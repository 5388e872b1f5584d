/*
 * Starts the viewer through main and finds its frame among the open windows. It then drives the
 * viewer only through menu items, file choosers, the password field and message boxes. Clicks are
 * posted with invokeLater, other actions with invokeAndWait, and await polls the showing windows
 * for the next component. The tests read outputArea, the path label, the LogDec folder written for
 * a folder choice, and the refusal messages.
 */
package pl.com.galnolix.eventlog.encryption;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Predicate;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the viewer's window as a user does; the .log files hold lines encrypted by openssl. */
class EncryptedLogViewerTest {

	/**
	 * JUnit gives each test a fresh folder, so copied logs and LogDec output never carry over.
	 */
	@TempDir
	Path dir;
	JFrame frame;
	EncryptedLogViewer viewer;

	@BeforeEach
	void start() throws Exception {
		EncryptedLogViewer.main(new String[0]);
		// Polls until a showing JFrame has the viewer as its content pane.
		frame = (JFrame) await(c -> c instanceof JFrame && ((JFrame) c).getContentPane() instanceof EncryptedLogViewer);
		viewer = (EncryptedLogViewer) frame.getContentPane();
	}

	@AfterEach
	void close() {
		// Disposing the frame keeps later tests' awaits from finding this window.
		frame.dispose();
	}

	@Test
	void showsDecryptedFileAndItsPath() throws Exception {
		Path log = copy("a.log", dir);
		choose("Plik...", log.toFile(), "tajne");
		assertEquals("2024-03-15 13:45:10 INFO Start programu\nZażółć gęślą jaźń\n", viewer.outputArea.getText());
		// The path label is the JLabel placed directly in the toolbar.
		JLabel path = (JLabel) find(viewer, c -> c instanceof JLabel && c.getParent() instanceof JToolBar);
		assertEquals(log.toFile().getAbsolutePath(), path.getText());
	}

	@Test
	void decryptsFolderTreeSkippingLogDec() throws Exception {
		copy("a.log", dir);
		Path sub = Files.createDirectories(dir.resolve("sub"));
		copy("b.log", sub);
		// A plain-text .log that cannot be decrypted.
		Files.writeString(sub.resolve("bad.log"), "to nie jest szyfr\n");
		// Output is flat, so b.log from sub lands directly in dir/LogDec. The copy planted in
		// sub/LogDec is skipped, so x.log never appears.
		Files.copy(sub.resolve("b.log"), Files.createDirectories(sub.resolve("LogDec")).resolve("x.log"));
		choose("Folder...", dir.toFile(), "tajne");
		Path out = dir.resolve("LogDec");
		assertEquals("2024-03-15 13:45:10 INFO Start programu\nZażółć gęślą jaźń\n", Files.readString(out.resolve("a.log"), StandardCharsets.UTF_8));
		assertEquals("2024-03-15 13:46:00 SEVERE Brak połączenia z terminalem\n", Files.readString(out.resolve("b.log"), StandardCharsets.UTF_8));
		assertFalse(Files.exists(out.resolve("x.log")));
		String listed = viewer.outputArea.getText();
		assertTrue(listed.contains("Rozszyfrowano plik: " + dir.resolve("a.log")), listed);
		assertTrue(listed.contains("Rozszyfrowano plik: " + sub.resolve("b.log")), listed);
		// a file that fails to decrypt is reported as such, not as decrypted
		assertFalse(listed.contains("Rozszyfrowano plik: " + sub.resolve("bad.log")), listed);
		assertTrue(listed.contains("Nie rozszyfrowano pliku: " + sub.resolve("bad.log")), listed);
	}

	@Test
	void refusesFolderAndOtherExtensionThenCloses() throws Exception {
		Path txt = Files.writeString(dir.resolve("a.txt"), "x");
		// Approving a folder in the file dialog is refused before any password is asked.
		click("Plik...");
		approve(dir.toFile());
		assertEquals("Nie wybrano pliku.", message());
		click("Plik...");
		approve(txt.toFile());
		assertEquals("Zły format pliku.", message());
		click("Zakończ");
		// The empty invokeAndWait lets the queued close run before isDisplayable is read.
		SwingUtilities.invokeAndWait(() -> { });
		assertFalse(frame.isDisplayable());
	}

	private Path copy(String name, Path to) throws Exception {
		// Fixtures are read from test resources next to this class and copied under the same name.
		Path from = Path.of(getClass().getResource(name).toURI());
		return Files.copy(from, to.resolve(name));
	}

	private void choose(String item, File file, String password) throws Exception {
		click(item);
		approve(file);
		// The password field appears once the file is approved. Setting its text and posting an
		// action event acts like typing and pressing Enter.
		JPasswordField field = (JPasswordField) await(c -> c instanceof JPasswordField);
		SwingUtilities.invokeAndWait(() -> {
			field.setText(password);
			field.postActionEvent();
		});
		// The empty call lets events queued by the password action run before the caller checks
		// results.
		SwingUtilities.invokeAndWait(() -> { });
	}

	private void click(String text) {
		JMenuItem item = (JMenuItem) find(viewer, c -> c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()));
		// invokeLater is used because the click opens a modal chooser. invokeAndWait would block
		// until that chooser closed, and only this thread can close it.
		SwingUtilities.invokeLater(item::doClick);
	}

	private void approve(File file) throws Exception {
		JFileChooser chooser = (JFileChooser) await(c -> c instanceof JFileChooser);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file);
			// approveSelection closes the chooser as pressing Open does, and the viewer's code
			// goes on with the file.
			chooser.approveSelection();
		});
	}

	/** Reads and closes the message box that is showing. */
	private String message() throws Exception {
		JOptionPane pane = (JOptionPane) await(c -> c instanceof JOptionPane && ((JOptionPane) c).getMessage() instanceof String);
		// Setting the value closes the pane as pressing OK does, and the empty call that follows
		// waits for that.
		SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
		SwingUtilities.invokeAndWait(() -> { });
		return (String) pane.getMessage();
	}

	private static Component await(Predicate<Component> test) throws Exception {
		// Tries up to 100 times with 50 ms between tries, about 5 seconds, then fails.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				// Only showing windows are searched, so hidden or disposed ones from earlier steps
				// are ignored.
				Component c = w.isShowing() ? find(w, test) : null;
				if (c != null)
					return c;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no such component showing");
	}

	/**
	 * Depth-first search that returns the first match in tree order, or null.
	 */
	private static Component find(Component c, Predicate<Component> test) {
		if (test.test(c))
			return c;
		// A JMenu keeps its items in its popup, so getMenuComponents is needed to reach menu
		// items.
		Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
				: c instanceof Container ? ((Container) c).getComponents() : new Component[0];
		for (Component child : children) {
			Component found = find(child, test);
			if (found != null)
				return found;
		}
		return null;
	}
}
