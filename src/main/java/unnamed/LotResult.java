/*
 * Mutable holder with public fields, filled in by LotSelector.select.
 */
package unnamed;

/** The lots chosen for a line and the quantity they cover. */
public class LotResult {

	public Money amount;
	public LotRecord[] lots;
}
