/*
 * Holds the state of one sale line and computes its value from it. setProduct seeds the prices and
 * unit, and setQuantity and setFinalPrice decide whether the value is computed or fixed.
 * applyDiscount and addPromotion add reductions, which getTotalValue combines. Several getters are
 * aliases that return the same field. copy makes a line with the same ref, sharing or copying its
 * lists as asked.
 */
package unnamed;

import java.util.ArrayList;
import java.util.UUID;

/**
 * One line of a receipt: a product with quantity, unit price, discount and promotions, and the
 * flags the sale and the printer keep on it. Its value is the quantity times the unit price, less
 * the discount and the promotions, unless a final price fixes it.
 */
public class ReceiptLine implements Cloneable {

	/**
	 * Fixed for the line's life; copies keep it, so Receipt.indexOfRef finds a copy just as it
	 * finds the original.
	 */
	private final LineRef ref;
	/** The ref id of the group's main line (see Receipt). */
	int group;
	int flags;
	private Product product;
	private IngredientNode ingredientTree;
	private Money qty = MoneyConstants.ZERO;
	Money unitPrice = MoneyConstants.ZERO;
	private Money basePrice = MoneyConstants.ZERO;
	/**
	 * Null unless set. When set, it overrides the computed value, and setQuantity clears it again.
	 */
	private Money finalPrice;
	/**
	 * The value getRounding compares against; null means no rounding.
	 */
	private Money rawValue;
	private Money owner = MoneyConstants.ZERO;
	private Money status = MoneyConstants.ZERO;
	/**
	 * Starts as a NONE discount, so getTotalValue takes nothing off until applyDiscount runs.
	 */
	private Discount discount = DiscountFactory.create(ValueType.NONE, MoneyConstants.ZERO);
	private ArrayList<Promotion> promotions = new ArrayList<>();
	private ArrayList<DiscountEntry> discountEntries = new ArrayList<>();
	private LotRecord[] lots = new LotRecord[0];
	/**
	 * Random for each new line; clone copies it, so copies share the original's UUID.
	 */
	private UUID uuid = UUID.randomUUID();
	private String externalCode = "", description = "", unitName = "", ownerName = "", displayText = "";
	private String[] serials = new String[0];
	private PaymentInfo note = new PaymentInfo("");
	private UnitCode unitCode;
	private int index, sortIndex;
	private boolean ownDiscount, available = true, locked, lotEditing, loyaltyFlag, printed, loyaltyPrinted, petrolDone;
	boolean stored, removed;

	ReceiptLine(LineRef ref) {
		this.ref = ref;
	}

	/** A copy with the same ref; deep also copies the lots and the promotion lists. */
	public ReceiptLine copy(boolean deep) {
		try {
			// A plain clone shares the promotion lists and the lots array with the original, so a
			// change made through the copy shows in both.
			ReceiptLine line = (ReceiptLine) clone();
			if (deep) {
				// The deep copy gets its own lists and array, but the Promotion, DiscountEntry and
				// LotRecord objects inside them are still shared.
				line.promotions = new ArrayList<>(promotions);
				line.discountEntries = new ArrayList<>(discountEntries);
				line.lots = lots == null ? null : lots.clone();
			}
			return line;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public LineRef getRef() {
		return ref;
	}

	public Product getProduct() throws ProductException {
		if (product == null)
			throw new ProductException("Pozycja nie ma towaru");
		return product;
	}

	/** Puts the product on the line at its price and unit. */
	public void setProduct(Product product) {
		this.product = product;
		// Both prices restart at the product's price, dropping any price set earlier. The tree is
		// cleared so that it is rebuilt for the new product.
		unitPrice = basePrice = product.getPrice();
		unitName = product.getUnit();
		ingredientTree = null;
	}

	/**
	 * The product's recipe as a tree of ingredients, built once; null without a recipe. A set's
	 * recipe names its components, which are lines of their own, so a set has no tree.
	 */
	public IngredientNode getIngredientTree() {
		// Built on the first call and cached. A GASTROSET, or a product with an empty recipe, gets
		// null and is checked again on each call.
		if (ingredientTree == null && product != null && !product.getRecipe().isEmpty() && product.getType() != ItemType.GASTROSET)
			ingredientTree = new IngredientNode(product, MoneyConstants.ONE, product.getRecipe().ingredients);
		return ingredientTree;
	}

	public String[] getRecipes() {
		IngredientNode tree = getIngredientTree();
		if (tree == null)
			return new String[0];
		// Example: a recipe with two ingredients gives their two product names, in the tree's
		// child order.
		String[] names = new String[tree.getChildren().size()];
		for (int i = 0; i < names.length; i++)
			names[i] = tree.getChildren().get(i).getProduct().getName();
		return names;
	}

	public Money getQty() {
		return qty;
	}

	public void setQuantity(Money quantity) {
		qty = quantity;
		// Clearing the final price makes the value follow the new quantity again.
		finalPrice = null;
	}

	public Money getAmount() {
		return qty;
	}

	public void setAmount(Money amount) {
		setQuantity(amount);
	}

	public Money getTotalQuantity() {
		return qty;
	}

	public Money getUnitPrice() {
		return unitPrice;
	}

	public Money getUnitValue() {
		return unitPrice;
	}

	public Money getPrice() {
		return unitPrice;
	}

	public void setUnitPrice(Money price) throws DiscountException {
		unitPrice = price;
	}

	public void setBasePrice(Money price) {
		basePrice = price;
	}

	/** The value the customer pays, which then fixes the line's value. */
	public void setFinalPrice(Money price) {
		finalPrice = price;
	}

	/** A printed or locked line keeps its price. */
	public boolean isPriceSettable() {
		return !printed && !locked;
	}

	public Money getSubtotal() {
		// Example: quantity 2 at 12.50 gives 25.00.
		return qty.multiply(unitPrice).scale(2);
	}

	public Money getTotalValue() {
		// A final price is returned as it is, ignoring the discount and the promotions.
		if (finalPrice != null)
			return finalPrice;
		Money value = getSubtotal();
		// Example: a subtotal of 25.00 with rate 10 loses 2.50 and becomes 22.50, and promotions
		// worth 2.00 then leave 20.50. A VALUE discount of 3.00 would instead give 22.00 before
		// promotions.
		if (discount.getKind() == ValueType.RATE)
			value = value.subtract(value.multiply(discount.getValue()).divide(MoneyConstants.of(100), 2));
		else if (discount.getKind() == ValueType.VALUE)
			value = value.subtract(discount.getValue());
		return value.subtract(getLoyaltyAmount());
	}

	public Money getValue() {
		return getTotalValue();
	}

	public Money getAdjustedTotal() {
		return getTotalValue();
	}

	/** The difference between the line's value and the raw value given for it. */
	public Money getRounding() {
		// Example: a value of 20.50 against a raw value of 20.47 gives 0.03; without a raw value
		// the result is zero.
		return rawValue == null ? MoneyConstants.ZERO : getTotalValue().subtract(rawValue);
	}

	public void setRawValue(Money value) {
		rawValue = value;
	}

	public Discount getDiscount() {
		return discount;
	}

	public void applyDiscount(ValueType kind, Money value) throws DiscountException {
		// Rates must lie between 0 and 100 inclusive. The old discount stays in place when this
		// throws.
		if (kind == ValueType.RATE && (value.isNegative() || value.compareTo(MoneyConstants.of(100)) > 0))
			throw new DiscountException(DiscountError.DISCOUNT_PERCENT_OUT_OF_LIMITS);
		discount = DiscountFactory.create(kind, value);
	}

	public boolean hasOwnDiscount() {
		return ownDiscount;
	}

	public void setOwnDiscount(boolean flag) {
		ownDiscount = flag;
	}

	public void resetFlags() throws DiscountException {
		// Only the own-discount and loyalty flags are cleared; the discount and promotions stay.
		ownDiscount = false;
		loyaltyFlag = false;
	}

	public void resetDiscountsAll() throws DiscountException {
		// Clears both flags, the discount, the promotions and the discount entries. The line is
		// left at its subtotal unless a final price is set.
		resetFlags();
		discount = DiscountFactory.create(ValueType.NONE, MoneyConstants.ZERO);
		promotions.clear();
		discountEntries.clear();
	}

	public void addPromotion(Promotion promotion) throws DiscountException {
		promotions.add(promotion);
	}

	public ArrayList<Promotion> getPromotions() {
		return promotions;
	}

	/** The promotions that RateCalculator takes off before a rate. */
	public ArrayList<Promotion> getPromotionContext() {
		return promotions;
	}

	/** What the promotions take off the line's value. */
	public Money getLoyaltyAmount() {
		// Sums every promotion's value, zero when there are none; getTotalValue subtracts this
		// after the discount.
		Money amount = MoneyConstants.ZERO;
		for (Promotion promotion : promotions)
			amount = amount.add(promotion.getValue());
		return amount;
	}

	public void addDiscountEntry(DiscountEntry entry) {
		discountEntries.add(entry);
	}

	public ArrayList<DiscountEntry> getDiscountEntries() {
		return discountEntries;
	}

	/**
	 * Only the discount entries go; the discount and promotions stay.
	 */
	public void clearDiscounts() {
		discountEntries.clear();
	}

	public LotRecord[] getLots() {
		return lots;
	}

	public void setLots(LotRecord[] lots) {
		this.lots = lots;
	}

	public void setLotEditing(boolean flag) {
		lotEditing = flag;
	}

	public String getBarcode() throws ProductException {
		// Throws ProductException when the line has no product.
		return getProduct().getBarcode();
	}

	/** The description given for the line, or else the product's name. */
	public String getLineName() {
		// An empty description falls back to the product's name, or stays empty when there is no
		// product.
		return !description.isEmpty() || product == null ? description : product.getName();
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getExternalCode() {
		return externalCode;
	}

	public void setCode(String code) {
		externalCode = code;
	}

	public boolean isPetrolDone() {
		return petrolDone;
	}

	public boolean isWeighted() {
		return product != null && product.isWeighted();
	}

	public boolean isSoldByWeight() {
		return isWeighted();
	}

	public PaymentInfo getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = new PaymentInfo(note);
	}

	public boolean isAvailable() {
		return available;
	}

	public void setAvailable(boolean flag) {
		available = flag;
	}

	public void setLocked(boolean flag) {
		locked = flag;
	}

	public void setLoyaltyFlag(boolean flag) {
		loyaltyFlag = flag;
	}

	public void setSerials(String[] serials) {
		this.serials = serials;
	}

	public int getLoyaltyIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean isStoredFlag() {
		return stored;
	}

	public void setStoredFlag(boolean flag) {
		stored = flag;
	}

	public void setStored(boolean flag) {
		stored = flag;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnit(String unit) {
		unitName = unit;
	}

	public UUID getUuid() {
		return uuid;
	}

	public UnitCode getUnitCode() {
		return unitCode;
	}

	public void setUnitCode(UnitCode code) {
		unitCode = code;
	}

	public Money getOwner() {
		return owner;
	}

	public Money getOwnerValue() {
		return owner;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String name) {
		ownerName = name;
	}

	public Money getStatus() {
		return status;
	}

	public boolean isPrinted() {
		return printed;
	}

	public void setPrintFlag(boolean flag) {
		printed = flag;
	}

	public boolean isLoyaltyPrinted() {
		return loyaltyPrinted;
	}

	public void setLoyaltyPrinted(boolean flag) {
		loyaltyPrinted = flag;
	}

	public int getSortIndex() {
		return sortIndex;
	}

	public void setSortIndex(int index) {
		sortIndex = index;
	}

	public void setDisplayText(String text) {
		displayText = text;
	}
}
