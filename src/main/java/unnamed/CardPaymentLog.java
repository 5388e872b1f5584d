/*
 * Passes each call straight to the wrapped java.util.logging Logger; logException is another name
 * for logging with an error.
 */
package unnamed;

import java.util.logging.Level;
import java.util.logging.Logger;

/** The program's log, over java.util.logging; made by LogFactory. */
public class CardPaymentLog {

	private final Logger logger;

	public CardPaymentLog(Logger logger) {
		this.logger = logger;
	}

	public void log(Level level, String message) {
		logger.log(level, message);
	}

	public void log(Level level, String message, Throwable error) {
		logger.log(level, message, error);
	}

	public void logException(Level level, String message, Throwable error) {
		log(level, message, error);
	}
}
