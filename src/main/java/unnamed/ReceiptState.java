/*
 * Sale code reads the limits, flags and discount through getters and adds lines with addLine,
 * which loads the product from the application database and passes the state's flags on to the
 * receipt. An accept is bracketed by beginAccept and then endAccept or abortAccept, which share
 * the single acceptBackup snapshot. The status fields below the session part are plain values set
 * for the front end, and no session method touches them.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The state of one receipt. As a session it holds what the lines being entered check against:
 * the receipt, its type and limits, the receipt-wide discount and the loyalty context. As a
 * report it carries the receipt's status for the front end.
 */
public class ReceiptState {

	Receipt receipt;
	ReceiptType type = ReceiptType.SprzedazDet;
	boolean lotMode, serviceOnly, loyaltyMode, discountFromMenu, closed, editionPermitted;
	Money maxQuantity = MoneyConstants.of(10000);
	Money maxPrice = MoneyConstants.of(1000000);
	/** Zero means no limit. */
	Money maxReceiptValue = MoneyConstants.ZERO;
	/**
	 * Starts as a NONE discount of zero, so getDiscountHolder does not return null unless the
	 * field is reassigned.
	 */
	Discount discountHolder = DiscountFactory.create(ValueType.NONE, MoneyConstants.ZERO);
	LoyaltyContext loyaltyContext;
	int flags;
	/**
	 * Drawn once per instance, so it stays the same for the whole life of the state.
	 */
	final UUID transactionUuid = UUID.randomUUID();
	final CustomerCard customerCard = new CustomerCard();
	final ReceiptOperator operator = new ReceiptOperator();
	final AirlineTicket airlineTicket = new AirlineTicket();
	/** The receipt's lines as they were when the current accept began. */
	private ArrayList<ReceiptLine> acceptBackup;

	public ReceiptState() {
	}

	public ReceiptState(Receipt receipt) {
		this.receipt = receipt;
	}

	public boolean isLotMode() {
		return lotMode;
	}

	public ReceiptType getType() {
		return type;
	}

	public boolean isServiceOnly() {
		return serviceOnly;
	}

	public boolean isLoyaltyMode() {
		return loyaltyMode;
	}

	public Money getMaxQuantity() {
		return maxQuantity;
	}

	public Money getMaxPrice() {
		return maxPrice;
	}

	public Money getMaxReceiptValue() {
		return maxReceiptValue;
	}

	public Discount getDiscountHolder() {
		return discountHolder;
	}

	public boolean isDiscountFromMenu() {
		return discountFromMenu;
	}

	public LoyaltyContext getLoyaltyContext() {
		return loyaltyContext;
	}

	/** Runs the loyalty rules again over the whole receipt. */
	public void recalculateLoyalty() throws ItemException {
		// Without a loyalty context the call does nothing; a RuleException becomes an
		// ItemException that keeps only its message.
		if (loyaltyContext == null)
			return;
		try {
			// No line being entered is passed, so the rules see exactly the receipt's current
			// lines.
			loyaltyContext.apply(new ReceiptLoyalty(this));
		} catch (RuleException e) {
			throw new ItemException(ItemError.LOYALTY_SET_DISCOUNT_ERROR, e.getMessage());
		}
	}

	public void beginAccept() {
		// The copy is shallow: it keeps which lines there were and their order, but the line
		// objects are shared, so changes to their fields during the accept are not undone. Calling
		// this again replaces the earlier snapshot.
		acceptBackup = new ArrayList<>(receipt.lines);
	}

	public void endAccept() {
		acceptBackup = null;
	}

	/** Puts back the lines the receipt had when the accept began. */
	public void abortAccept() {
		if (acceptBackup != null) {
			// Clears and refills the same list object instead of assigning a new one, so every
			// holder of receipt.lines sees the restored lines; with no open accept this does
			// nothing.
			receipt.lines.clear();
			receipt.lines.addAll(acceptBackup);
			acceptBackup = null;
		}
	}

	public boolean isClosed() {
		return closed;
	}

	public boolean isEditionPermitted() {
		return editionPermitted;
	}

	public ReceiptLines getLines() {
		return new ReceiptLines(receipt);
	}

	/** Adds a line of the product with this id, quantity and price to the receipt. */
	public void addLine(DocumentId id, Money quantity, Money price, int count, boolean accepted) throws ProductException {
		ReceiptLine line = receipt.newLine();
		// If the product cannot be loaded, ProductException is thrown before the line reaches
		// receipt.addLine.
		line.setProduct(Product.load(AppContext.getInstance().database, id));
		// The stored quantity is quantity times count; for example, 0.5 with count 4 gives 2.
		line.setQuantity(quantity.multiply(MoneyConstants.of(count)));
		line.unitPrice = price;
		line.stored = accepted;
		receipt.addLine(line, flags);
	}

	public int getFlagsValue() {
		return flags;
	}

	public UUID getTransactionUuid() {
		return transactionUuid;
	}

	public CustomerCard getCustomerCard() {
		return customerCard;
	}

	public ReceiptOperator getOperator() {
		return operator;
	}

	public AirlineTicket getAirlineTicket() {
		return airlineTicket;
	}

	// The report that ReceiptManager gives the front end.
	private ReceiptStatus status;
	private int transactionId;
	private String documentContent, label;
	private Amount totalValue, totalQuantity, change, amountDue;
	private List<ItemReceipt> items;
	private List<PaymentReceipt> payments;

	public ReceiptStatus getStatus() { return status; }
	public void setStatus(ReceiptStatus status) { this.status = status; }
	public int getTransactionId() { return transactionId; }
	public void setTransactionId(int transactionId) { this.transactionId = transactionId; }
	public String getDocumentContent() { return documentContent; }
	public void setDocumentContent(String documentContent) { this.documentContent = documentContent; }
	public Amount getTotalValue() { return totalValue; }
	public void setTotalValue(Amount totalValue) { this.totalValue = totalValue; }
	public Amount getTotalQuantity() { return totalQuantity; }
	public void setTotalQuantity(Amount totalQuantity) { this.totalQuantity = totalQuantity; }
	public Amount getChange() { return change; }
	public void setChange(Amount change) { this.change = change; }
	public Amount getAmountDue() { return amountDue; }
	public void setAmountDue(Amount amountDue) { this.amountDue = amountDue; }
	public List<ItemReceipt> getItems() { return items; }
	public void setItems(List<ItemReceipt> items) { this.items = items; }
	public List<PaymentReceipt> getPayments() { return payments; }
	public void setPayments(List<PaymentReceipt> payments) { this.payments = payments; }
	public String getLabel() { return label; }
	public void setLabel(String label) { this.label = label; }
}
