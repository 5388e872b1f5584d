/*
 * Static, stateless helpers for splitting text, sleeping and reading flags.
 */
package unnamed;

import java.util.regex.Pattern;

/** Small helpers on text and time. */
public class NumberUtil {

	/** The parts of text between separators. */
	public static String[] split(String text, String separator) {
		// Pattern.quote makes the separator literal, so "." or "|" splits as plain text; trailing
		// empty parts are dropped.
		return text.split(Pattern.quote(separator));
	}

	/** Waits; an interrupt ends the wait early and stays set. */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		}
	}

	/** "T" (any case), "true" and "1" are true. */
	public static boolean toBoolean(String text) {
		// null is false; "TRUE" counts, but "01" and "yes" do not.
		return text != null && (text.equalsIgnoreCase("T") || text.equalsIgnoreCase("true") || text.equals("1"));
	}
}
