/*
 * A read-only view over a receipt's line list, answering by index; every call reads the live list,
 * so lines added or removed on the receipt show at once.
 */
package unnamed;

/** The lines of a receipt by index, as ReceiptState gives them. */
public class ReceiptLines {

	private final Receipt receipt;

	ReceiptLines(Receipt receipt) {
		this.receipt = receipt;
	}

	public int size() {
		// Removed lines are counted too, so check isRemoved for each index.
		return receipt.lines.size();
	}

	public boolean isRemoved(int index) {
		return receipt.lines.get(index).removed;
	}

	/** The ref id of the group's main line. */
	public int getLinkedIndex(int index) {
		return receipt.lines.get(index).group;
	}

	public Product getProductAt(int index) throws ProductException {
		return receipt.lines.get(index).getProduct();
	}

	public Money getAmount(int index) {
		return receipt.lines.get(index).getAmount();
	}

	public Money getPrice(int index) {
		return receipt.lines.get(index).getPrice();
	}
}
