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
}
