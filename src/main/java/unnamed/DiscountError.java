/*
 * Refusal reasons, each carrying the fixed text that DiscountException uses as its message.
 */
package unnamed;

/** Why a discount was refused, with the text shown to the cashier. */
public enum DiscountError {
	DISCOUNT_PERCENT_OUT_OF_LIMITS("Rabat procentowy poza dozwolonym zakresem");

	private final String text;

	DiscountError(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
