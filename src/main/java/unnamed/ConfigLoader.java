/*
 * Static shortcuts that construct the settings object for a path, and a card payment section of
 * it.
 */
package unnamed;

/** Reads the settings file and its sections. */
public class ConfigLoader {

	public static ScreenConfig load(String path) {
		return new ScreenConfig(path);
	}

	public static CardPaymentConfig loadSection(ScreenConfig config, String section) {
		return new CardPaymentConfig(config, section);
	}
}
