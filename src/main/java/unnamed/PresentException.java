/*
 * Has only a message constructor, with no cause.
 */
package unnamed;

/** A loyalty rule gives a present that cannot be issued on this receipt. */
public class PresentException extends RuleException {

	public PresentException(String message) {
		super(message);
	}
}
