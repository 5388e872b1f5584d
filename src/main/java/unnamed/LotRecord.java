/*
 * Immutable pair of a lot number and the quantity taken from it, built by LotSelector and by
 * mergeLots.
 */
package unnamed;

/** A quantity taken from one lot. */
public class LotRecord {

	private final String lot;
	private final Money quantity;

	public LotRecord(String lot, Money quantity) {
		this.lot = lot;
		this.quantity = quantity;
	}

	public String getLot() {
		return lot;
	}

	public Money getQuantity() {
		return quantity;
	}
}
