/*
 * Gives the loyalty rules a copy of the receipt's lines, optionally with one line that is still
 * being entered; ReceiptState.recalculateLoyalty builds it without such a line.
 */
package unnamed;

/**
 * The receipt's lines as the loyalty rules see them, with the line being entered (the
 * reference) when there is one.
 */
public class ReceiptLoyalty {

	final ReceiptState state;
	final SaleItem2 item;

	public ReceiptLoyalty(ReceiptState state) {
		this(state, null);
	}

	public ReceiptLoyalty(ReceiptState state, SaleItem2 item) {
		this.state = state;
		this.item = item;
	}

	public SaleItem2 getReference() {
		return item;
	}

	/** The receipt's lines, the line being entered in place of its receipt copy or after them. */
	public java.util.ArrayList<ReceiptLine> getLines() {
		java.util.ArrayList<ReceiptLine> lines = new java.util.ArrayList<>(state.receipt.lines);
		if (item != null && item.item != null) {
			// With three lines and the entered ref at index 1, the copy keeps three lines with
			// index 1 replaced; with no match it gets a fourth.
			int index = state.receipt.indexOfRef(item.item.getRef());
			if (index < 0)
				lines.add(item.item);
			else
				lines.set(index, item.item);
		}
		return lines;
	}
}
