/*
 * A checked exception carrying a message and its underlying cause.
 */
package unnamed;

/** The settings file could not be written. */
public class ConfigException extends Exception {

	public ConfigException(String message, Throwable cause) {
		super(message, cause);
	}
}
