/*
 * Reads keys from the one section given at construction; getFolder ignores the section and answers
 * the whole config's folder.
 */
package unnamed;

/** One section of pcpos7.conf. */
public class CardPaymentConfig {

	private final ScreenConfig config;
	private final String section;

	public CardPaymentConfig(ScreenConfig config, String section) {
		this.config = config;
		this.section = section;
	}

	public String getFolder() {
		return config.getFolder();
	}

	public String getString(String key, String def) {
		return config.readString(section, key, def);
	}

	public int getInt(String key, int def) {
		return config.readInt(section, key, def);
	}
}
