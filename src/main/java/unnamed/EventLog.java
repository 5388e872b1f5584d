/*
 * One shared instance writes each audit event as a single INFO line of type, action and text to a
 * named java.util.logging logger.
 */
package unnamed;

import java.util.logging.Level;
import java.util.logging.Logger;

/** The application's audit log of sale events. */
public class EventLog {

	public static final EventLog INSTANCE = new EventLog();

	private final Logger logger = Logger.getLogger("pcpos7.events");

	/** Writes one event: its type, the action (an AuditAction or a SaleEvents) and a text. */
	public void log(EventType type, Enum<?> action, String text) {
		logger.log(Level.INFO, type + " " + action + " " + text);
	}
}
