/*
 * Loads one ResourceBundle lazily, named by the subclass and in the subclass's locale, and answers
 * texts from it. getString loads on demand, so callers need not call createBundle first.
 */
package unnamed;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of one resource bundle, named by getBundleNameJar, in the Polish texts that ship with the
 * program. A key the bundle lacks reads as the key itself.
 */
public abstract class MessageBundle {

	private ResourceBundle bundle;

	public abstract String getBundleNameJar();

	/** Loads the bundle on first use; later calls keep it. */
	protected void createBundle() {
		if (bundle == null) {
			// locale() is read only here, once, so a locale that changes later has no effect.
			bundle = ResourceBundle.getBundle(getBundleNameJar(), locale());
		}
	}

	/** The language of the texts; Polish unless a subclass picks another. */
	protected Locale locale() {
		return new Locale("pl");
	}

	public String getString(String key) {
		createBundle();
		try {
			return bundle.getString(key);
		} catch (MissingResourceException ex) {
			return key;
		}
	}
}
