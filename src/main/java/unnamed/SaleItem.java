/*
 * Contract for a single receipt line while it is entered or edited. It covers the line's quantity,
 * price and discount, which may throw ItemException or DiscountException when a change is refused.
 * It also covers the calculated totals, the lot, ingredient, component and recipe data, and the
 * display, print, lock and sort state. An edit ends with commit or rollback, and
 * checkAdditionalItems takes the line onto the receipt. SaleItems.addItem and SaleItems.get hand
 * out the implementations.
 */
package unnamed;

import java.util.UUID;

/** One receipt line while it is entered or edited (SaleItem2), as the sale sees it. */
public interface SaleItem {

	ItemProperties getProperties();

	Money getQuantity();

	void addQuantity(Money quantity) throws ItemException;

	Money getValue();

	Money getUnitPrice();

	Money getPrice();

	void setPrice(Money price) throws ItemException, DiscountException;

	void applyPrice(Money finalPrice) throws ItemException;

	Money getOwner();

	void setRawValue(Money value);

	Discount getDiscount();

	void setDiscount(ValueType kind, Money value, boolean fromMenu, DiscountSource source);

	boolean hasPromotions();

	boolean hasLoyaltyPromotion();

	void resetCalculation();

	Money getDiscountTotal();

	Money getSubtotal();

	Money getRounding();

	Money getAdjustedTotal();

	/**
	 * Reads that depend on the product, such as the barcode and the price difference, can fail
	 * with ProductException.
	 */
	String getBarcode() throws ProductException;

	LotRecord[] getLots();

	boolean isSoldByWeight();

	boolean isBusy();

	void setLocked(boolean flag);

	ReceiptLine[] getIngredients();

	boolean isWeighted();

	boolean isFixedPrice();

	/**
	 * commit and rollback both end an edit and can fail with ItemException.
	 */
	void commit() throws ItemException;

	/** Accepts the line into the receipt; answers the refs of the lines written. */
	LineRef[] checkAdditionalItems();

	String getExternalCode();

	StockShortage getStockShortage();

	void setAvailable(boolean flag);

	void setNote(String note);

	void setDescription(String description);

	void setCode(String code);

	void setLoyaltyFlag(boolean flag);

	String[] getRecipes();

	void setSerials(String[] serials);

	int getLoyaltyIndex();

	void setIndex(int index);

	IngredientNode getIngredientTree();

	String getUnitName();

	void setUnit(String unit);

	UUID getUuid();

	void setUnitCode(UnitCode code);

	UnitCode getUnitCode();

	int getGroupIndex();

	boolean isLocked();

	boolean isPrinted();

	void setStored(boolean flag);

	void setPrintFlag(boolean flag);

	void setSortIndex(int index);

	int getSortIndex();

	void setOwnerName(String name);

	String getOwnerName();

	ReceiptLine[] getComponents();

	Money getStatus();

	boolean isDisplayed();

	void setDisplayText(String text);

	void setPrintRequested(boolean flag);

	/** The line's id on the receipt: the ref id of its group's main line. */
	int getId();

	ProductLookup getProductLookup();

	void setActive(boolean flag);

	void rollback() throws ItemException;

	Amount getPriceDifference() throws ProductException;

	boolean isReversed();
}
