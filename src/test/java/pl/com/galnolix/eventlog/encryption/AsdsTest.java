/*
 * Captures standard output while asds.main runs and compares it with the expected text. The
 * finally block restores System.out, so a failure cannot leave it redirected.
 */
package pl.com.galnolix.eventlog.encryption;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class AsdsTest {

	@Test
	void printsTheTextInTheWindowsCodePage() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// The stream is encoded as UTF-8 and decoded the same way, so each char comes back with
		// its own code.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			asds.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		// ś ć ą are 0x9C 0xE6 0xB9 in windows-1250, one char a byte
		assertEquals("\nas\u009c\u00e6\u00b9dasd()*[]zzzz\n" + System.lineSeparator(), out.toString(StandardCharsets.UTF_8));
	}
}
