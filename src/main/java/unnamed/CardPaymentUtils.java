/*
 * Static helpers for the card code; text in the WINDOWS encoding is carried as one windows-1250
 * byte per char.
 */
package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;

/** Helpers of the card-payment code: text encodings, pauses and number parsing. */
public class CardPaymentUtils {

	private static final Charset WINDOWS = Charset.forName("windows-1250");

	/**
	 * Converts text held in one encoding to another (see TextEncoding). ASCII drops the diacritics
	 * of Polish letters and turns other characters it lacks into '?'. Null stays null.
	 */
	public static String convertEncoding(String text, TextEncoding from, TextEncoding to) {
		if (text == null) {
			return null;
		}
		String unicode = from == TextEncoding.WINDOWS
				? new String(text.getBytes(StandardCharsets.ISO_8859_1), WINDOWS) : text;
		switch (to) {
		case WINDOWS:
			return new String(unicode.getBytes(WINDOWS), StandardCharsets.ISO_8859_1);
		case ASCII:
			// ł has no decomposition under NFD, so it is swapped first. NFD splits letters such as
			// ą into a base and a mark, and removing the marks turns "Łódź" into "Lodz".
			String plain = Normalizer.normalize(unicode.replace('ł', 'l').replace('Ł', 'L'), Normalizer.Form.NFD)
					.replaceAll("\\p{M}", "");
			return new String(plain.getBytes(StandardCharsets.US_ASCII), StandardCharsets.US_ASCII);
		default:
			return unicode;
		}
	}

	public static void sleep(long millis) {
		NumberUtil.sleep(millis);
	}

	/** The number in text, or def when the text is not one. */
	public static int parseInt(String text, int def) {
		try {
			// Null text throws inside the try and also gives def; " 42 " gives 42, and "4.2" gives
			// def.
			return Integer.parseInt(text.trim());
		} catch (RuntimeException ex) {
			return def;
		}
	}

	public static int parseIntOrDefault(String text, int def) {
		return parseInt(text, def);
	}
}
