/*
 * Configures the java.util.logging Logger of that name to write only to one rotating UTF-8 file
 * handler at one level, and wraps it in a CardPaymentLog. Logger.getLogger returns the same logger
 * for the same name, so a second call replaces its handlers instead of adding more. An IOException
 * or SecurityException becomes a LogException naming the file prefix.
 */
package unnamed;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/** Creates logs that write rotating files. */
public class LogFactory {

	/**
	 * A log named name writing files filePrefix0.log, filePrefix1.log... of at most limit bytes,
	 * count files in turn, at the given level and above.
	 */
	public static CardPaymentLog createLog(String name, String filePrefix, int limit, int count, Level level)
			throws LogException {
		Logger logger = Logger.getLogger(name);
		try {
			// The old files are released first, so that a log made again writes the same files.
			for (Handler old : logger.getHandlers()) {
				logger.removeHandler(old);
				old.close();
			}
			// %g becomes the generation number 0 to count-1; true appends to existing files
			// instead of truncating them.
			FileHandler handler = new FileHandler(filePrefix + "%g.log", limit, count, true);
			handler.setFormatter(new SimpleFormatter());
			handler.setEncoding("UTF-8");
			handler.setLevel(level);
			logger.addHandler(handler);
			// Keeps records from also going to the parent loggers' handlers.
			logger.setUseParentHandlers(false);
			logger.setLevel(level);
		} catch (IOException | SecurityException ex) {
			throw new LogException("Nie można utworzyć logu " + filePrefix + ": " + ex.getMessage(), ex);
		}
		return new CardPaymentLog(logger);
	}
}
