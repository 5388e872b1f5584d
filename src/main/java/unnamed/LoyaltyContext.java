package unnamed;

/** The loyalty rules of one receipt: the promotions and discounts that apply to its lines. */
public class LoyaltyContext {

	public boolean isActive() {
		throw new UnsupportedOperationException();
	}

	/** Sets a discount on the line group with this id. */
	public void apply(String lineId, Discount discount, DiscountSource source) throws RuleException {
		throw new UnsupportedOperationException();
	}

	/** Runs the promotion rules over the receipt's lines for the line being entered. */
	public void apply(ReceiptLoyalty lines, Object reference) throws RuleException {
		throw new UnsupportedOperationException();
	}

	/** Runs the promotion rules over the receipt's lines. */
	public void apply(ReceiptLoyalty lines) throws RuleException {
		throw new UnsupportedOperationException();
	}
}
