/*
 * getInstance keeps one shared Polish instance, created on the first call and loaded at once.
 * forLanguage makes a new, unshared instance on every call, and its bundle loads on the first
 * getString.
 */
package unnamed;

import java.util.Locale;

/** The POS texts, in Polish or, with forLanguage, in the language of a front end. */
public class Messages extends MessageBundle {

	private static Messages instance = null;

	private final Locale language;

	private Messages(Locale language) {
		this.language = language;
	}

	public static Messages getInstance() {
		if (instance == null) {
			instance = new Messages(new Locale("pl"));
		}
		instance.createBundle();
		return instance;
	}

	/** The texts in the language with this code ("pl", "en"...); Polish where none ship. */
	public static Messages forLanguage(String language) {
		// A null code means Polish.
		return new Messages(language == null ? new Locale("pl") : new Locale(language));
	}

	public String get(String key) {
		return getString(key);
	}

	@Override
	protected Locale locale() {
		return language;
	}

	@Override
	public String getBundleNameJar() {
		return "pl.com.galnolix.pcpos7.messages";
	}
}
