/*
 * Checked exception that keeps the ItemError for callers to branch on while building its message
 * from the error's text.
 */
package unnamed;

/** A receipt line refused for an ItemError; the message is the error's text and its detail. */
public class ItemException extends Exception {

	private final ItemError error;

	public ItemException(ItemError error) {
		this(error, null, null);
	}

	public ItemException(ItemError error, Throwable cause) {
		this(error, cause, null);
	}

	public ItemException(ItemError error, String detail) {
		this(error, null, detail);
	}

	/**
	 * The limit becomes a two-decimal detail, so a limit of 500 shows as 500.00.
	 */
	public ItemException(ItemError error, Money limit) {
		this(error, null, limit.toDecimalString(2));
	}

	public ItemException(ItemError error, Throwable cause, String detail) {
		// Without a detail the message is the bare text; with one it is the text, a colon and the
		// detail, such as the text followed by ": 12.50".
		super(detail == null ? error.getText() : error.getText() + ": " + detail, cause);
		this.error = error;
	}

	public ItemError getError() {
		return error;
	}
}
