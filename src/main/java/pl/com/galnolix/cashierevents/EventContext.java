/*
 * Immutable pair handed over with each cashier event: the loyalty view and the skipped flag are
 * fixed at construction and only read afterwards.
 */
package pl.com.galnolix.cashierevents;

import unnamed.ReceiptLoyalty;

/** What an event's listener may read besides the line: the receipt's loyalty view. */
public class EventContext {

	private final ReceiptLoyalty loyalty;
	private final boolean loyaltySkipped;

	public EventContext(ReceiptLoyalty loyalty, boolean loyaltySkipped) {
		this.loyalty = loyalty;
		this.loyaltySkipped = loyaltySkipped;
	}

	public ReceiptLoyalty getLoyalty() {
		return loyalty;
	}

	public boolean isLoyaltySkipped() {
		return loyaltySkipped;
	}
}
