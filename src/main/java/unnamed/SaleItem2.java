/*
 * Edits one product line of a receipt, together with its ingredient or component sub-lines and any
 * set lines, and writes them back into the receipt when they are accepted. The static create
 * methods either open an existing line by index or start a new empty one. Opening an existing line
 * takes copies of the line and its sub-lines, and later stock deltas are measured against those
 * copies. Quantity, price and discount calls change the working line through ReceiptLine,
 * reserving stock and lots as they go. checkAdditionalItems then writes the lines inside a
 * beginAccept/endAccept bracket, through prepareLines, or through prepareFiscalLines in alternate
 * mode, and raises cashier events. commit and rollback both call releaseStock and releaseLots, and
 * most other members delegate to the working line.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import lombok.SneakyThrows;
import pl.com.galnolix.cashierevents.CashierEvents;
import pl.com.galnolix.cashierevents.EventContext;
import pl.com.galnolix.pcpos7.application.main.PosApplication;
import pl.com.galnolix.pcpos7.application.main.SaleEvents;
import pl.com.galnolix.pcpos7.application.main.SetPrintMode;

public class SaleItem2 implements SaleItem {

	/**
	 * Checked by isStopped at the start of addQuantity, setPrice, applyPrice, setTotalPrice and
	 * applyDiscount; while it reports stopped, those calls return without changing the line.
	 */
	SaleContext context = null;

	StockSource stockSource = null;
	PriceSource priceSource = null;
	ReceiptSource receiptSource = null;

	boolean loaded = false;

	/**
	 * Volatile, so a value written by setBusy on one thread is seen by isBusy on another; it is
	 * cleared after a successful accept and at the end of commit.
	 */
	private volatile boolean busy = false;

	private SaleListener listener = null;
	private CashierEvents cashierEvents = null;
	SessionListener session = null;
	SaleParent parent = null;
	/**
	 * Receipt position the main line is written back to with setLineAt when the line was opened
	 * from the receipt; it is 0 for a new line, which is appended instead.
	 */
	private int currentIndex = 0;
	/**
	 * True makes prepareLines and prepareFiscalLines append the lines to the receipt; false makes
	 * them replace the lines already there. It also decides the cashier event kind and whether the
	 * petrol quantity rule in setItemQuantity applies.
	 */
	private boolean newSale = false;

	/**
	 * The working line that almost every getter and setter delegates to; finishReturn, rollback
	 * and prepareFiscalLines replace it with a fresh receipt.newLine().
	 */
	ReceiptLine item = null;

	/**
	 * Extra lines added after the main group; they are accepted, checked and released together
	 * with it, and releaseLots clears the list when the main line has a lot array.
	 */
	private ArrayList<ReceiptLine> setItems = new ArrayList<>();

	/**
	 * Ingredient sub-lines for a product that is not GASTROSET; ingredientsAlt runs parallel to
	 * this array, index for index.
	 */
	ReceiptLine[] ingredients = null;
	/**
	 * Component sub-lines for a GASTROSET product; componentsAlt runs parallel to this array,
	 * index for index.
	 */
	ReceiptLine[] components = null;
	/**
	 * Copies of the components taken when the line was opened. releaseStock subtracts their
	 * quantities; it skips the component loop when this is null, as for a new line.
	 */
	private ReceiptLine[] componentsAlt = null;
	/**
	 * Copy of the main line taken at open. releaseStock measures the quantity delta against it,
	 * prepareLines swaps its old value out of the receipt-total check, and checkAdditionalItems
	 * compares its quantity for printed lines.
	 */
	private ReceiptLine baseItem = null;
	private ReceiptLine[] ingredientsAlt = null;
	/**
	 * Built lazily by getProperties; its store is cleared after lines are accepted and in
	 * finishSale.
	 */
	private ItemProperties itemProperties = null;

	Receipt receipt = null;

	/**
	 * Read on accept and in setDiscount, and passed negated into the cashier event context.
	 */
	private boolean applyLoyalty = true;
	/**
	 * Set by markClosed; once true, isDiscountable also accepts loyalty-eligible products that do
	 * not allow discounts.
	 */
	private boolean closed = false;

	/**
	 * The discount the line carries in lot mode: loaded from the line at open, overwritten when a
	 * lot-mode discount is applied, and reset to NONE by resetDiscounts.
	 */
	private ValueType discountType = ValueType.NONE;
	private Money discountValue = MoneyConstants.ZERO;

	ReceiptState receiptState = null;
	LoyaltyState loyaltyState = null;

	boolean customerRequired = false;

	HashSet<Integer> selectedIds = new HashSet<>();

	/**
	 * True once the lines have been written into the receipt, false again after finishSale,
	 * finishReturn or a fresh line.
	 */
	private boolean updated = false;
	/**
	 * Chooses prepareFiscalLines on accept and finishReturn on commit.
	 */
	private boolean alternateMode = false;
	private PrinterOutput printerOutput = null;
	/**
	 * Defaults for stock checks; getEffectiveIngredientCheck and getEffectiveIngredientMode
	 * override them for SERVICE and PREPAID products.
	 */
	private IngredientCheck checkIngredients = IngredientCheck.YES;
	private IngredientMode checkIngredientsMode = IngredientMode.NO;
	/**
	 * The last shortage that did not stop the quantity change. It is cleared when a stock-checked
	 * quantity is set and is returned by getStockShortage.
	 */
	private StockShortage stockShortage = null;
	boolean stornoAllowed = false;
	boolean lotTracking = false;
	LotMode lotSelectionMode = LotMode.NO;

	/**
	 * Decides isDiscountAllowedFor and isMultiLevel.
	 */
	private SetPrintMode printMode = SetPrintMode.NONE;

	boolean priceEditable = false;

	boolean fromAccepted = false;

	private boolean discountAllowed = false;
	private boolean zeroValueAllowed = false;

	boolean printPending = false;

	boolean fixedPrice = false;

	String note = "";

	boolean orderFlag = false;

	private boolean additionalSalesEnabled = false;

	boolean displayed = false;

	boolean printRequested = false;

	/**
	 * May be null; the accept checks and isValidForRefund test for null before using it.
	 */
	private FiscalPrinter fiscalPrinter = null;
	/**
	 * Taken from AppContext in the constructor; it reserves and releases lots.
	 */
	private LotManager lotManager = null;
	/** Whether the lots the line and its components list were reserved by this edit and not given back yet. */
	private boolean lotsReserved = false;

	/**
	 * One-shot flag: the next checkAdditionalItems skips its line snapshot and cashier events,
	 * then resets it to false.
	 */
	boolean silent = false;

	/**
	 * Opens the line at index as a whole group: it passes fullUpdate as true, so the main line and
	 * its sub-lines are loaded.
	 */
	static SaleItem create(Receipt receipt, ReceiptState receiptState, SessionListener session, SaleParent parent, int index, IngredientCheck checkIngredients, FiscalPrinter fiscalPrinter, SaleContext context, boolean stornoAllowed, boolean discountAllowed, CashierEvents cashierEvents, StockSource stockSource, PriceSource priceSource, ReceiptSource receiptSource, SaleListener listener, boolean lotMode, boolean printPending, IngredientMode checkIngredientsMode, boolean fixedPrice, boolean lotTracking, boolean zeroValueAllowed, boolean priceEditable, SetPrintMode printMode, LotMode lotSelectionMode, String note, boolean orderFlag) throws ItemException {
		return create(receipt, receiptState, session, parent, index, checkIngredients, fiscalPrinter, context, stornoAllowed, discountAllowed, cashierEvents, stockSource, priceSource, receiptSource, listener, lotMode, printPending, checkIngredientsMode, fixedPrice, true, lotTracking, zeroValueAllowed, priceEditable, printMode, lotSelectionMode, note, orderFlag);
	}

	/**
	 * Opens a line already on the receipt. receipt.getRefs returns the group of the line at index,
	 * with refs[0] as the main line and the rest as sub-lines. For example, if index points at an
	 * ingredient whose group is [A, B, C] and fullUpdate is true, item becomes A, the sub-lines
	 * become B and C, and currentIndex becomes the position of A. Without fullUpdate only the line
	 * at index is edited, its sub-line arrays stay empty and currentIndex stays equal to index.
	 */
	static SaleItem create(Receipt receipt, ReceiptState receiptState, SessionListener session, SaleParent parent, int index, IngredientCheck checkIngredients, FiscalPrinter fiscalPrinter, SaleContext context, boolean stornoAllowed, boolean discountAllowed, CashierEvents cashierEvents, StockSource stockSource, PriceSource priceSource, ReceiptSource receiptSource, SaleListener listener, boolean lotMode, boolean printPending, IngredientMode checkIngredientsMode, boolean fixedPrice, boolean fullUpdate, boolean lotTracking, boolean zeroValueAllowed, boolean priceEditable, SetPrintMode printMode, LotMode lotSelectionMode, String note, boolean orderFlag) throws ItemException {
		SaleItem2 saleItem = new SaleItem2(context, cashierEvents, listener);
		try {
			ReceiptLine productItem = receipt.getLineAt(index);
			LineRef[] refs = receipt.getRefs(productItem.getRef());
			if (fullUpdate) {
				productItem = receipt.getLineByRef(refs[0]);
			}
			saleItem.receipt = receipt;
			saleItem.receiptState = receiptState;
			saleItem.item = productItem;
			// Snapshot for later delta and total calculations; the copy is not changed by edits to
			// item.
			saleItem.baseItem = productItem.copy(true);
			saleItem.ingredients = new ReceiptLine[0];
			saleItem.ingredientsAlt = new ReceiptLine[0];
			saleItem.components = new ReceiptLine[0];
			saleItem.componentsAlt = new ReceiptLine[0];
			saleItem.priceEditable = priceEditable;

			// The product type picks which array the sub-lines go into: components for GASTROSET,
			// ingredients otherwise.
			boolean gastro = productItem.getProduct().getType() == ItemType.GASTROSET;

			if (fullUpdate) {
				// A group of one ref has no sub-lines, so both branches are skipped and the arrays
				// stay empty.
				if (refs.length > 1 && !gastro) {
					saleItem.ingredients = new ReceiptLine[refs.length - 1];
					saleItem.ingredientsAlt = new ReceiptLine[refs.length - 1];

					for (int i = 1; i < refs.length; i++) {
						saleItem.ingredients[i - 1] = receipt.getLineByRef(refs[i]);
						// Each sub-line gets its own snapshot at the same index; releaseStock
						// relies on the two arrays staying parallel.
						saleItem.ingredientsAlt[i - 1] = saleItem.ingredients[i - 1].copy(true);
					}
				} else if (refs.length > 1 && gastro) {
					saleItem.components = new ReceiptLine[refs.length - 1];
					saleItem.componentsAlt = new ReceiptLine[refs.length - 1];
					for (int i = 1; i < refs.length; i++) {
						saleItem.components[i - 1] = receipt.getLineByRef(refs[i]);
						saleItem.componentsAlt[i - 1] = saleItem.components[i - 1].copy(true);
					}
				}
			}

			if (fullUpdate)
				saleItem.currentIndex = receipt.indexOfRef(refs[0]);
			else
				saleItem.currentIndex = index;

			saleItem.session = session;
			saleItem.newSale = false;
			saleItem.checkIngredients = checkIngredients;
			saleItem.checkIngredientsMode = checkIngredientsMode;
			saleItem.fiscalPrinter = fiscalPrinter;
			saleItem.stornoAllowed = stornoAllowed;
			saleItem.discountAllowed = discountAllowed;
			saleItem.printPending = printPending;

			saleItem.fixedPrice = fixedPrice;

			saleItem.lotTracking = lotTracking;
			saleItem.lotSelectionMode = lotSelectionMode;

			saleItem.zeroValueAllowed = zeroValueAllowed;

			saleItem.stockSource = stockSource;
			saleItem.priceSource = priceSource;
			saleItem.receiptSource = receiptSource;
			saleItem.parent = parent;

			// In lot mode the line's existing discount becomes the stored discount, so discount
			// calls in lot mode start from what the line already has.
			if (receiptState.isLotMode()) {
				saleItem.discountType = saleItem.item.getDiscount().getKind();
				saleItem.discountValue = saleItem.item.getDiscount().getValue();
			}

			saleItem.printMode = printMode;

			saleItem.note = note;
			// The note argument replaces whatever note the line carried on the receipt.
			saleItem.item.setNote(note);

			saleItem.orderFlag = orderFlag;

			saleItem.setDisplayed(PosApplication.getSettings().isItemDisplayEnabled());
			saleItem.additionalSalesEnabled = PosApplication.getSettings().isAdditionalSalesEnabled();

			return saleItem;
		} catch (ProductException e) {
			AppContext.getLogger().log(Level.INFO, "", e);
			throw new ItemException(ItemError.ITEM_NUMER_OUT_OF_RANGE, e, Integer.toString(index));
		}
	}

	/**
	 * Wraps lines that are already built. It does not copy the sub-lines: the Alt fields point at
	 * the same arrays as ingredients and components, and currentIndex is 0. prepareFiscalLines
	 * calls it to give the loyalty rules a view of the line it is about to add.
	 */
	private static SaleItem create(Receipt receipt, ReceiptState receiptState, SessionListener session, SaleParent parent, ReceiptLine mainItem, ReceiptLine[] ingredients, ReceiptLine[] componentItems, IngredientCheck checkIngredients, FiscalPrinter fiscalPrinter, SaleContext context, boolean stornoAllowed, boolean discountAllowed, CashierEvents cashierEvents, StockSource stockSource, PriceSource priceSource, ReceiptSource receiptSource, SaleListener listener, boolean lotMode, boolean printPending, IngredientMode checkIngredientsMode, boolean fixedPrice, boolean lotTracking, boolean priceEditable, SetPrintMode printMode, LotMode lotSelectionMode, String note, boolean orderFlag) {

		SaleItem2 saleItem = new SaleItem2(context, cashierEvents, listener);

		saleItem.receipt = receipt;
		saleItem.receiptState = receiptState;
		saleItem.item = mainItem;
		// Only the main line is copied; the sub-line arrays are shared with the caller.
		saleItem.baseItem = mainItem.copy(true);
		saleItem.ingredients = ingredients;
		saleItem.components = componentItems;
		saleItem.ingredientsAlt = ingredients;
		saleItem.componentsAlt = componentItems;

		saleItem.currentIndex = 0;

		saleItem.session = session;
		saleItem.newSale = false;
		saleItem.checkIngredients = checkIngredients;
		saleItem.checkIngredientsMode = checkIngredientsMode;

		saleItem.fixedPrice = fixedPrice;

		saleItem.fiscalPrinter = fiscalPrinter;
		saleItem.stornoAllowed = stornoAllowed;

		saleItem.lotTracking = lotTracking;
		saleItem.lotSelectionMode = lotSelectionMode;
		saleItem.discountAllowed = discountAllowed;

		saleItem.printPending = printPending;

		saleItem.stockSource = stockSource;
		saleItem.priceSource = priceSource;
		saleItem.receiptSource = receiptSource;
		saleItem.parent = parent;

		saleItem.priceEditable = priceEditable;
		saleItem.printMode = printMode;

		saleItem.note = note;
		saleItem.orderFlag = orderFlag;

		saleItem.setDisplayed(PosApplication.getSettings().isItemDisplayEnabled());
		saleItem.additionalSalesEnabled = PosApplication.getSettings().isAdditionalSalesEnabled();

		return saleItem;
	}

	/**
	 * Starts a new, empty line. Sub-line arrays are empty and their *Alt copies null, and newSale
	 * is true, so prepareLines adds rather than replaces.
	 */
	static SaleItem create(Receipt receipt, ReceiptState receiptState, SessionListener session, SaleParent parent, boolean alternateMode, IngredientCheck checkIngredients, FiscalPrinter fiscalPrinter, SaleContext context, boolean stornoAllowed, boolean discountAllowed, CashierEvents cashierEvents, StockSource stockSource, PriceSource priceSource, ReceiptSource receiptSource, SaleListener listener, boolean lotMode, boolean printPending, IngredientMode checkIngredientsMode, boolean fixedPrice, boolean lotTracking, boolean zeroValueAllowed, boolean priceEditable, boolean fromAccepted, SetPrintMode printMode, LotMode lotSelectionMode, String note, boolean orderFlag, boolean loaded) {
		SaleItem2 saleItem = new SaleItem2(context, cashierEvents, listener);
		ReceiptLine productItem = receipt.newLine();
		saleItem.alternateMode = alternateMode;

		saleItem.receipt = receipt;
		saleItem.receiptState = receiptState;
		saleItem.item = productItem;
		saleItem.baseItem = productItem.copy(true);
		saleItem.ingredients = new ReceiptLine[0];
		saleItem.components = new ReceiptLine[0];
		saleItem.ingredientsAlt = null;
		saleItem.componentsAlt = null;
		saleItem.setItems = new ArrayList<>();

		saleItem.currentIndex = 0;

		saleItem.session = session;
		saleItem.newSale = true;
		saleItem.checkIngredients = checkIngredients;
		saleItem.checkIngredientsMode = checkIngredientsMode;

		saleItem.fixedPrice = fixedPrice;

		saleItem.fiscalPrinter = fiscalPrinter;
		saleItem.stornoAllowed = stornoAllowed;
		saleItem.discountAllowed = discountAllowed;
		saleItem.lotTracking = lotTracking;
		saleItem.lotSelectionMode = lotSelectionMode;
		saleItem.printPending = printPending;

		saleItem.zeroValueAllowed = zeroValueAllowed;

		saleItem.stockSource = stockSource;
		saleItem.priceSource = priceSource;
		saleItem.receiptSource = receiptSource;
		saleItem.parent = parent;

		saleItem.priceEditable = priceEditable;
		saleItem.fromAccepted = fromAccepted;
		saleItem.printMode = printMode;

		saleItem.note = note;
		saleItem.item.setNote(note);
		saleItem.orderFlag = orderFlag;

		saleItem.setDisplayed(PosApplication.getSettings().isItemDisplayEnabled());
		saleItem.additionalSalesEnabled = PosApplication.getSettings().isAdditionalSalesEnabled();

		saleItem.loaded = loaded;

		return saleItem;
	}

	/**
	 * Creates the properties on first call and reuses them afterwards; SneakyThrows lets the
	 * ItemException escape without being declared.
	 */
	@Override
	@SneakyThrows
	public ItemProperties getProperties() {
		if (itemProperties == null)
			try {
				itemProperties = new ProductProperties(this);
			} catch (PropertyException e) {
				throw new ItemException(ItemError.ITEM_PRODUCT_PROPERTY_CREATION_ERROR, e);
			}

		return itemProperties;
	}

	@Override
	public Money getQuantity() {
		return item.getQty();
	}

	/**
	 * Sets a line's quantity after the checks pass. A failed check throws before setQuantity runs,
	 * so the line keeps its old quantity. The value is first scaled to 3 decimals and then checked
	 * against the product's precision.
	 */
	private void setItemQuantity(ReceiptLine line, Money newQuantity) throws ItemException {
		Money quantity = newQuantity.scale(3);
		try {
			// A petrol line opened from the receipt that has an external code and is not yet
			// marked done keeps its quantity; new lines are not held by this rule.
			if (line.getProduct().isPetrol() && !newSale && line.getExternalCode().length() != 0 && !line.isPetrolDone())
				throw new ItemException(ItemError.ITEM_SET_QUANTITY_PETROL_NOT_ALLOWED);

			if (!line.getProduct().getPrecision().isPrecisionOk(quantity))
				throw new ItemException(ItemError.ITEM_QUANTITY_PRECISSION_NOT_COMPATIBLE);

			try {
				// stockShortage is reset only when a check runs, so an earlier shortage stays
				// visible after an unchecked change.
				if (isStockChecked(line)) {
					stockShortage = null;
					if (isIngredientStockChecked()) {
						checkIngredientStock(line, quantity);
					} else {
						// The current quantity is passed as the previous one, so only the change
						// is reserved; raising 2 to 5 reserves 3.
						checkStock(line.getProduct(), quantity, line.getQty());
					}
				}
				line.setQuantity(quantity);
			} catch (StockShortageException e) {
				throw e;
			} catch (ProductException e) {
				throw new ItemException(ItemError.ITEM_PRODUCT_NOT_FOUND, e);
			}

		} catch (ProductException e) {
			throw new ItemException(ItemError.ITEM_SET_QUANTITY_ERROR, e);
		}
	}

	/**
	 * Stock is checked unless one of these holds: the PrzyjecieOpakowan receipt type, stock mode
	 * NO, a composed, consignment or weighted product, a GASTROSET with a recipe, or a
	 * service-only receipt.
	 */
	private boolean isStockChecked(ReceiptLine line) throws ProductException {
		boolean check = true;
		if (receiptState.getType() == ReceiptType.PrzyjecieOpakowan)
			check = false;
		else if (AppContext.getInstance().getStock().getMode() == StockMode.NO)
			check = false;
		else if (line.getProduct().isComposed() || line.getProduct().isConsignment() || isWeighted())
			check = false;
		else if (line.getProduct().getType() == ItemType.GASTROSET && !line.getProduct().getRecipe().isEmpty())
			check = false;
		else if (receiptState.isServiceOnly())
			check = false;
		return check;
	}

	/** A product with a recipe has the stock of its ingredients checked instead of its own. */
	private boolean isIngredientStockChecked() {
		return getIngredientTree() != null && (checkIngredients == IngredientCheck.NO_CHECK_INGREDIENTS || checkIngredientsMode == IngredientMode.YES_CHECK_INGREDIENTS);
	}

	/**
	 * Despite its name, the argument becomes the line's new quantity: setItemQuantity replaces the
	 * quantity. The sub-lines are then scaled to match, and lots are reselected when lot tracking
	 * is on.
	 */
	@Override
	public void addQuantity(Money quantity) throws ItemException {
		if (context.isStopped())
			return;
		// Refused before any lot or stock work is done.
		if (quantity.compareTo(receiptState.getMaxQuantity()) > 0)
			throw new ItemException(ItemError.ENTERED_ITEM_QUANTITY_TOO_BIG);

		if (lotTracking) {
			// Lots held from an earlier call are given back and the lot arrays emptied before new
			// lots are chosen; lotsReserved then marks the new lots as held by this edit.
			releaseLots();
			lotsReserved = true;
			try {
				// The main line takes lots only when it has no ingredient tree or the receipt type
				// is WydaniePrezentu.
				if (lotTracking && (item.getIngredientTree() == null || receiptState.getType() == ReceiptType.WydaniePrezentu)) {
					LotSelectionRequest request = new LotSelectionRequest();
					request.product = item.getProduct();
					request.description = "";
					request.quantity = quantity;
					request.selectedIds = new HashSet<>();

					request.lotSelectionMode = lotSelectionMode;
					request.requireCustomer = customerRequired;

					LotResult result = LotSelector.select(lotManager, loyaltyState, request);
					if (result != null) {
						Money selectedQuantity = result.amount;
						item.setLots(LotSelector.mergeLots(item.getLots(), result.lots));
						// The amount the lots cover replaces the requested quantity; for example,
						// a request for 3 that the chosen lots cover only to 2.5 sets the line to
						// 2.5.
						if (selectedQuantity != null && !selectedQuantity.isZero())
							quantity = selectedQuantity;
					}
				}
			} catch (ItemException e) {
				// The two "nothing selected" errors pass through unchanged; any other lot failure
				// is reported as insufficient lot quantity.
				if (e.getError() != ItemError.ITEM_LOT_NO_SELECTED_NO_ACCEPTED && e.getError() != ItemError.ITEM_LOT_NO_SELECTED) {
					throw new ItemException(ItemError.ITEM_LOT_UNSUFFICIENT_QUANTITY, e);
				}
				throw e;
			} catch (Throwable t) {
				throw new ItemException(ItemError.ITEM_LOT_UNSUFFICIENT_QUANTITY, t);
			}

			// Lines are marked as being lot-edited while their quantities change and unmarked once
			// every sub-line has been set.
			item.setLotEditing(true);
			for (int i = 0; i < ingredients.length; i++)
				ingredients[i].setLotEditing(true);
			for (int i = 0; i < components.length; i++)
				components[i].setLotEditing(true);
		}

		// A new line starts at quantity 0, and dividing by it would fail, so 1 is used as the
		// base; a component then takes its own quantity times the new set quantity.
		Money prevQuantity = getQuantity();
		if (prevQuantity.compareTo(MoneyConstants.ZERO) == 0)
			prevQuantity = MoneyConstants.ONE;

		setItemQuantity(item, quantity);

		// Each ingredient follows the main quantity. When the ingredient's unit price is not 1,
		// the quantity is divided by that price to 4 places and truncated to the product's
		// decimals. For example, quantity 3 at unit price 2 gives 1.5000, and precision scale 1
		// gives 1.5. If the computation fails, the ingredient keeps the main quantity.
		if (ingredients != null) {
			for (int i = 0; i < ingredients.length; i++) {
				Money ingredientQuantity = quantity;
				try {
					if (ingredients[i].getUnitPrice().compareTo(MoneyConstants.ONE) != 0) {
						Money ratio = quantity.divide(ingredients[i].getUnitPrice(), 4);
						int scale = ingredients[i].getProduct().getPrecision().getScale();
						// Precision scales 1 and 2 become 1 and 2 decimal places after the
						// negation below.
						if (scale == 1)
							scale = -1;
						else if (scale == 2)
							scale = -2;
						ingredientQuantity = ratio.setScale(-1 * scale, Rounding.DOWN);
					}
				} catch (Throwable t) {
				}
				setItemQuantity(ingredients[i], ingredientQuantity);
			}
		}

		try {
			// A GASTROSET without a recipe leaves its components untouched. Otherwise, for
			// example, a component of 2 in a set of 1 that becomes 3 gets 2 / 1 × 3 = 6.
			if (components != null && !(item.getProduct().getType() == ItemType.GASTROSET && item.getProduct().getRecipe().isEmpty())) {
				for (int i = 0; i < components.length; i++) {
					// component quantity keeps its proportion to the set quantity
					Money componentQuantity = components[i].getQty().divide(prevQuantity, 4).multiply(quantity);

					// Each component selects its own lots, and the covered amount replaces its
					// computed quantity in the same way as for the main line.
					if (lotTracking) {
						LotSelectionRequest request = new LotSelectionRequest();
						request.product = components[i].getProduct();
						request.description = "";
						request.quantity = componentQuantity;
						request.selectedIds = new HashSet<>();

						request.lotSelectionMode = lotSelectionMode;
						request.requireCustomer = customerRequired;

						LotResult result = LotSelector.select(lotManager, loyaltyState, request);
						if (result != null) {
							components[i].setLots(LotSelector.mergeLots(components[i].getLots(), result.lots));
							Money selectedQuantity = result.amount;
							if (selectedQuantity != null && !selectedQuantity.isZero())
								componentQuantity = selectedQuantity;
						}
					}
					setItemQuantity(components[i], componentQuantity);
				}
			}
		} catch (Throwable e) {
			// Any failure here, including a stock shortage from setItemQuantity, is reported as
			// product not found.
			throw new ItemException(ItemError.ITEM_PRODUCT_NOT_FOUND, e);
		}

		if (lotTracking) {
			item.setLotEditing(false);
			for (int i = 0; i < ingredients.length; i++)
				ingredients[i].setLotEditing(false);
			for (int i = 0; i < components.length; i++)
				components[i].setLotEditing(false);
		}

	}

	@Override
	public Money getValue() {
		return item.getValue();
	}

	public void setAmount(Money amount) {
		item.setAmount(amount);
	}

	@Override
	public Money getUnitPrice() {
		return item.getUnitValue();
	}

	@Override
	public Money getPrice() {
		return item.getPrice();
	}

	/**
	 * Sets the unit price rounded to 2 decimals. An editable price on a line that allows it is set
	 * directly and returns at once. Otherwise the line must pass isPriceSettable, and the base
	 * price is updated only when the price really changes: 4.00 to 4.00 keeps the base price.
	 */
	@Override
	public void setPrice(Money price) throws ItemException, DiscountException {
		if (context.isStopped())
			return;
		// The max-price check runs before either path.
		if (price.compareTo(receiptState.getMaxPrice()) > 0)
			throw new ItemException(ItemError.ENTERED_ITEM_PRICE_TOO_BIG);

		try {
			if (priceEditable && item.isPriceSettable()) {
				item.setUnitPrice(price.scale(2));
				return;
			}

			if (!isPriceSettable())
				return;

			Money oldPrice = item.getUnitValue();
			item.setUnitPrice(price.scale(2));
			if (oldPrice.scale(2).compareTo(price.scale(2)) != 0)
				item.setBasePrice(price.scale(2));
		} catch (DiscountException e) {
			throw e;
		} catch (Exception e) {
			throw new ItemException(ItemError.ITEM_SET_PRICE_ERROR, e);
		}
	}

	/**
	 * The quantity whose value is finalPrice: finalPrice / unitValue, rounded by the product
	 * precision. Rate discounts go through RateCalculator. It returns null for a zero unit value,
	 * and applyPrice then keeps the quantity. Example: final 10.00 at 4.00 gives 2.5000 before
	 * rounding.
	 */
	private Money calculateQuantity(Money finalPrice) throws ItemException {
		try {
			Money unitValue = item.getUnitValue();
			Discount holder;

			// In loyalty mode a line without its own discount uses the receipt's discount holder,
			// and the product's tax rate is added to the rate before the calculation.
			if (receiptState.isLoyaltyMode() && !item.hasOwnDiscount())
				holder = receiptState.getDiscountHolder();
			else
				holder = item.getDiscount();

			if (holder.getKind() == ValueType.RATE) {
				Money rate = holder.getValue();

				if (receiptState.isLoyaltyMode() && !item.hasOwnDiscount())
					rate = rate.add(item.getProduct().getTaxRate());

				return RateCalculator.calc(rate, unitValue, finalPrice, item.getProduct().getPrecision(), item.getPromotionContext());
			}

			// A zero unit value would make the division fail, so null is returned and the caller
			// keeps the quantity.
			if (unitValue.isZero())
				return null;

			Money quantity = finalPrice.divide(unitValue, 4);
			return item.getProduct().getPrecision().round(quantity);
		} catch (Exception e) {
			throw new ItemException(ItemError.ITEM_SET_PRICE_ERROR, e);
		}
	}

	/**
	 * The value of the given quantity at the line's unit value, rounded to 2 decimals; for
	 * example, 2.5 × 4.00 = 10.00. Rate discounts are computed by RateCalculator together with the
	 * line's loyalty amount, and a zero unit value is refused.
	 */
	private Money calculateNetPrice(Money quantity) throws ItemException {
		try {
			Money unitValue = item.getUnitValue();
			Discount holder;

			// Discount source chosen as in calculateQuantity.
			if (receiptState.isLoyaltyMode() && !item.hasOwnDiscount())
				holder = receiptState.getDiscountHolder();
			else
				holder = item.getDiscount();

			if (holder.getKind() == ValueType.RATE) {
				Money rate = holder.getValue();

				if (receiptState.isLoyaltyMode() && !item.hasOwnDiscount())
					rate = rate.add(item.getProduct().getTaxRate());

				return RateCalculator.calc(rate, unitValue, item.getLoyaltyAmount(), quantity, item.getPromotionContext()).getValue();
			}

			if (unitValue.isZero()) {
				throw new ItemException(ItemError.ITEM_SET_PRICE_ERROR);
			}

			return unitValue.multiply(quantity).scale(2);
		} catch (Exception e) {
			throw new ItemException(ItemError.ITEM_SET_PRICE_ERROR, e);
		}
	}

	/**
	 * Sets the line so that its value equals finalPrice: the matching quantity is derived first,
	 * goes through the stock checks in setItemQuantity, and only then is the final price stored.
	 */
	@Override
	public void applyPrice(Money finalPrice) throws ItemException {
		if (context.isStopped())
			return;

		try {
			Money newQuantity = calculateQuantity(finalPrice);
			if (newQuantity != null)
				setItemQuantity(item, newQuantity);

			item.setFinalPrice(finalPrice);
		} catch (Exception e) {
			throw new ItemException(ItemError.ITEM_SET_PRICE_ERROR, e);
		}
	}

	/**
	 * Sets the unit price, rounded to 2 decimals, and only for a line that passes isDiscountable;
	 * otherwise it returns without change.
	 */
	void setTotalPrice(Money price) throws ItemException {
		if (context.isStopped())
			return;

		try {
			if (!isDiscountable())
				return;

			item.setUnitPrice(price.scale(2));
		} catch (Exception e) {
			throw new ItemException(ItemError.ITEM_SET_PRICE_ERROR, e);
		}
	}

	@Override
	public Money getOwner() {
		return item.getOwner();
	}

	@Override
	public void setRawValue(Money value) {
		item.setRawValue(value);
	}

	@Override
	public Discount getDiscount() {
		return item.getDiscount();
	}

	/**
	 * Whether the price can be set. Outside loyalty mode this needs only that the product allows
	 * discounts. In loyalty mode it also needs an active loyalty context, and then either an
	 * allowed discount or loyalty eligibility is enough. A failed product lookup gives false.
	 */
	final boolean isPriceSettable() {
		boolean settable = false;

		try {
			if (!receiptState.isLoyaltyMode()) {
				if (item.getProduct().allowsDiscount())
					settable = true;
			} else if (receiptState.getLoyaltyContext() != null && receiptState.getLoyaltyContext().isActive()) {
				if (item.getProduct().allowsDiscount())
					settable = true;

				if (item.getProduct().isLoyaltyEligible())
					settable = true;
			}
		} catch (ProductException e) {

		}

		return settable;
	}

	/**
	 * Whether a discount may be applied: the product allows it, or it is loyalty-eligible and
	 * either the receipt is closed or in loyalty mode; a failed product lookup gives false.
	 */
	final boolean isDiscountable() {
		boolean discountable = false;
		try {
			if (item.getProduct().allowsDiscount())
				discountable = true;

			if (closed && !item.getProduct().allowsDiscount() && item.getProduct().isLoyaltyEligible())
				discountable = true;
			else if (receiptState.isLoyaltyMode() && item.getProduct().isLoyaltyEligible())
				discountable = true;
		} catch (ProductException e) {

		}
		return discountable;
	}

	/**
	 * A GASTROSET with a recipe is discounted through its components, any other product through
	 * the line itself; every failure, refusals included, becomes one ItemException carrying only
	 * the message.
	 */
	private void applyItemDiscount(ReceiptLine line, ValueType discountType, Money discountValue, boolean fromMenu) throws ItemException {

		try {
			if (item.getProduct().getType() == ItemType.GASTROSET && !item.getProduct().getRecipe().isEmpty())
				applyGastrosetDiscount(line, discountType, discountValue, fromMenu);
			else
				applySimpleDiscount(line, discountType, discountValue, fromMenu);

		} catch (Throwable t) {
			throw new ItemException(ItemError.DISCOUNT_NOT_POSSIBLE_FOR_SOME_ITEMS, t.getMessage());
		}
	}

	/**
	 * When the price cannot be set, the discount is taken only in lot mode, for a discountable
	 * line, and when it comes from the menu or the line already has its own discount. It is then
	 * stored, the line is marked as owning it if it came from the menu, and it is applied to each
	 * component with refusals ignored. Removing an own discount (zero, not from the menu)
	 * recalculates loyalty.
	 */
	private void applyGastrosetDiscount(ReceiptLine line, ValueType discountType, Money discountValue, boolean fromMenu) throws ItemException, DiscountException {

		DiscountException ex = null;

		if (!isPriceSettable()) {
			if (receiptState.isLotMode() && (fromMenu || (!fromMenu && item.hasOwnDiscount())) && isDiscountable()) {
				boolean hadOwnDiscount = item.hasOwnDiscount();

				this.discountType = discountType;
				this.discountValue = discountValue;
				line.setOwnDiscount(fromMenu);

				try {
					for (int i = 0; i < components.length; i++) {
						applyDiscount(components[i], this.discountType, this.discountValue);
					}
				} catch (DiscountException e) {

				}

				// Loyalty is recalculated only when an own discount was cleared outside the menu.
				if (discountValue.isZero() && !fromMenu && hadOwnDiscount) {
					receiptState.recalculateLoyalty();
				}
			}

			return;
		}

		// The first refused component stops the loop, because the catch wraps the whole loop, and
		// its exception is rethrown after the loop.
		try {
			for (int i = 0; i < components.length; i++) {
				ReceiptLine component = components[i];
				if (isPriceSettable())
					applyDiscount(component, discountType, discountValue);
			}
		} catch (DiscountException e) {
			ex = e;
		}
		if (ex != null)
			throw ex;
	}

	/**
	 * Same rules as applyGastrosetDiscount, applied to the line itself instead of its components.
	 */
	private void applySimpleDiscount(ReceiptLine line, ValueType discountType, Money discountValue, boolean fromMenu) throws ItemException, DiscountException {
		DiscountException ex = null;

		if (!isPriceSettable()) {
			if (receiptState.isLotMode() && (fromMenu || (!fromMenu && item.hasOwnDiscount())) && isDiscountable()) {
				boolean hadOwnDiscount = item.hasOwnDiscount();
				this.discountType = discountType;
				this.discountValue = discountValue;
				line.setOwnDiscount(fromMenu);

				try {
					applyDiscount(line, this.discountType, this.discountValue);
				} catch (DiscountException e) {

				}

				if (discountValue.isZero() && !fromMenu && hadOwnDiscount)
					receiptState.recalculateLoyalty();
			}

			return;
		}

		try {
			applyDiscount(line, discountType, discountValue);
		} catch (DiscountException e) {
			ex = e;
		}
		if (ex != null)
			throw ex;
	}

	/**
	 * Sets a discount on the line. It goes through the loyalty rules when it comes from the menu
	 * and a loyalty context exists, and is applied to the line directly otherwise. SneakyThrows
	 * lets ItemException and DiscountException escape undeclared.
	 */
	@Override
	@SneakyThrows
	public void setDiscount(ValueType kind, Money value, boolean fromMenu, DiscountSource source) {

		// The PrzyjecieOpakowan and WydaniePrezentu receipt types refuse any discount change.
		if (receiptState.getType() == ReceiptType.PrzyjecieOpakowan || receiptState.getType() == ReceiptType.WydaniePrezentu)
			throw new ItemException(ItemError.DISCOUNT_TYPE_CANNOT_BE_CHANGED);

		DiscountException ex = null;

		// A menu rate outside the product's two limits is clamped and still applied, and the
		// out-of-limits error is thrown only at the end. For example, with limits 0 and 50 a rate
		// of 60 is applied as 50 and then reported.
		if (fromMenu && kind == ValueType.RATE) {
			try {
				Money[] limits = item.getProduct().getRateLimits();
				if (limits.length == 2) {
					if (value.compareTo(limits[0]) < 0) {
						value = limits[0];
						ex = new DiscountException(DiscountError.DISCOUNT_PERCENT_OUT_OF_LIMITS);
					}
					if (value.compareTo(limits[1]) > 0) {
						value = limits[1];
						ex = new DiscountException(DiscountError.DISCOUNT_PERCENT_OUT_OF_LIMITS);
					}
				}
			} catch (ProductException e) {

			}
		}

		// A menu discount with a loyalty context goes to the rules, keyed by the main line's ref
		// id and then by each component's ref id.
		if (fromMenu && receiptState.getLoyaltyContext() != null) {

			// In loyalty mode an inactive context means a customer-card discount is already in
			// force, so the menu discount is refused.
			if (receiptState.isLoyaltyMode() && !receiptState.getLoyaltyContext().isActive()) {
				throw new ItemException(ItemError.DISCOUNT_ALREADY_SET_FOR_CUSTOMERCARD);
			}

			try {
				receiptState.getLoyaltyContext().apply(String.valueOf(getGroupId()), DiscountFactory.create(kind, value), source);
				for (int i = 0; i < components.length; i++) {
					receiptState.getLoyaltyContext().apply(String.valueOf(components[i].getRef().getId()), DiscountFactory.create(kind, value), source);
				}

				// applyLoyalty, set through setApplyLoyalty, also controls whether loyalty is
				// recalculated here.
				if (applyLoyalty)
					receiptState.recalculateLoyalty();
			} catch (RuleException e) {
				throw new ItemException(ItemError.DISCOUNT_TYPE_CANNOT_BE_CHANGED, e);
			}
		} else {
			applyItemDiscount(item, kind, value, fromMenu);
		}

		// The availability flag is rewritten from the line after the discount; failures here are
		// ignored.
		try {
			setAvailable(item.isAvailable());
		} catch (Exception e) {
		}

		if (ex != null)
			throw ex;
	}

	void resetItemFlags() {
		try {
			item.resetFlags();
		} catch (DiscountException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies a receipt-wide discount. Lines that are not discountable are skipped, and so are
	 * lot-mode lines with their own discount, so an own discount outlives a receipt-wide one.
	 * Refusals are ignored, and other failures become one ItemException.
	 */
	void applyDiscountToAll(ValueType kind, Money value) throws ItemException {

		if (!isDiscountable())
			return;

		if (receiptState.isLotMode() && item.hasOwnDiscount())
			return;

		try {
			// A GASTROSET with a recipe is discounted through its components only.
			if (item.getProduct().getType() == ItemType.GASTROSET && !item.getProduct().getRecipe().isEmpty()) {
				for (int i = 0; i < components.length; i++) {
					applyDiscount(components[i], kind, value);
				}
			} else
				applyDiscount(item, kind, value);
		} catch (DiscountException e) {
		} catch (Throwable t) {
			throw new ItemException(ItemError.DISCOUNT_NOT_POSSIBLE_FOR_SOME_ITEMS, t.getMessage());
		}

		try {
			setAvailable(item.isAvailable());
		} catch (Exception e) {
		}
	}

	void addDiscountEntry(DiscountEntry discount) {
		item.addDiscountEntry(discount);
	}

	void clearDiscountEntries() {
		item.clearDiscounts();
	}

	void addPromotion(Promotion promotion) {
		try {
			item.addPromotion(promotion);
		} catch (DiscountException e) {
			e.printStackTrace();
		}
	}

	ArrayList<Promotion> getPromotions() {
		return item.getPromotions();
	}

	ArrayList<DiscountEntry> getDiscountEntries() {
		return item.getDiscountEntries();
	}

	@Override
	public boolean hasPromotions() {
		if (item.getPromotions().size() > 0)
			return true;
		else
			return false;
	}

	@Override
	public boolean hasLoyaltyPromotion() {
		// True when any promotion on the line has an id listed in the registry.
		HashSet<?> ids = PromotionRegistry.ids();
		for (Promotion promotion : item.getPromotions()) {
			if (ids.contains(promotion.getId()))
				return true;
		}

		return false;
	}

	@Override
	public void resetCalculation() {
		try {
			item.resetDiscountsAll();
		} catch (DiscountException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the stored discount and the own-discount flag, then applies NONE to the line and, for
	 * any GASTROSET with or without a recipe, to each component; failures are only printed.
	 */
	void resetDiscounts() {
		discountType = ValueType.NONE;
		discountValue = MoneyConstants.ZERO;
		item.setOwnDiscount(false);
		try {
			applyDiscount(item, discountType, discountValue);
			if (item.getProduct().getType() == ItemType.GASTROSET) {
				for (int i = 0; i < components.length; i++) {
					applyDiscount(components[i], discountType, discountValue);
				}
			}
		} catch (DiscountException e) {
			e.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		}

		try {
			setAvailable(item.isAvailable());
		} catch (Exception e) {
		}
	}

	/**
	 * The discount is not applied while the context is stopped, nor to a no-discount product
	 * unless discounts were allowed for this item at creation.
	 */
	private void applyDiscount(ReceiptLine line, ValueType kind, Money value) throws ItemException, DiscountException {
		if (context.isStopped())
			return;

		try {
			if (!discountAllowed && line.getProduct().isNoDiscount())
				return;

			line.applyDiscount(kind, value);
		} catch (ProductException e) {
			throw new ItemException(ItemError.ITEM_SET_DISCOUNT_ERROR, e);
		}
	}

	@Override
	public Money getDiscountTotal() {
		return item.getTotalValue();
	}

	public Money getTotalQuantity() {
		return item.getTotalQuantity();
	}

	@Override
	public Money getSubtotal() {
		return item.getSubtotal();
	}

	@Override
	public Money getRounding() {
		return item.getRounding();
	}

	@Override
	public Money getAdjustedTotal() {
		return item.getAdjustedTotal();
	}

	@Override
	public String getBarcode() throws ProductException {
		return item.getBarcode();
	}

	public String getLineName() {
		return item.getLineName();
	}

	@Override
	public LotRecord[] getLots() {
		return item.getLots();
	}

	@Override
	public boolean isSoldByWeight() {
		return item.isSoldByWeight();
	}

	void setBusy(boolean flag) {
		busy = flag;
	}

	@Override
	public boolean isBusy() {
		return busy;
	}

	/**
	 * The lock flag is passed to every sub-line so the whole group locks together.
	 */
	@Override
	public void setLocked(boolean flag) {
		item.setLocked(flag);
		if (ingredients != null) {
			for (int i = 0; i < ingredients.length; i++)
				ingredients[i].setLocked(flag);
		}
		if (components != null) {
			for (int i = 0; i < components.length; i++)
				components[i].setLocked(flag);
		}
	}

	@Override
	public ReceiptLine[] getIngredients() {
		return ingredients;
	}

	@Override
	public boolean isWeighted() {
		return item.isWeighted();
	}

	@Override
	public boolean isFixedPrice() {
		return fixedPrice;
	}

	/**
	 * The main line's ref id; setDiscount uses it as the line's key in the loyalty rules.
	 */
	int getGroupId() {
		return item.getRef().getId();
	}

	/**
	 * Ends the edit: finishReturn in alternate mode, which also starts a fresh line, and
	 * finishSale otherwise. busy is cleared only after the finish method returns.
	 */
	@Override
	public void commit() throws ItemException {
		if (alternateMode)
			finishReturn();
		else
			finishSale();

		setBusy(false);
	}

	/**
	 * Logs consignment sales, gives back the stock and lots taken during the edit, and clears the
	 * cached properties. A logging failure is only printed and never stops the release.
	 */
	private void finishSale() throws ItemException {

		try {
			if (item.getProduct().isConsignment()) {
				receiptState.getCustomerCard().log(getBarcode());
				EventLog.INSTANCE.log(EventType.PRODUCT_SALE, AuditAction.SOLD, "");
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

		releaseStock();
		releaseLots();

		updated = false;

		if (session != null)
			session.refresh();

		if (itemProperties != null)
			itemProperties.getPropertiesStore().clear();

	}

	/**
	 * Same release steps as finishSale, then the working line is replaced by a new empty one with
	 * newSale set, so the next accept appends.
	 */
	private void finishReturn() throws ItemException {

		try {
			if (item.getProduct().isConsignment()) {
				receiptState.getCustomerCard().log(getBarcode());
				EventLog.INSTANCE.log(EventType.PRODUCT_SALE, AuditAction.SOLD, "");
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

		releaseStock();
		releaseLots();

		updated = false;

		item = receipt.newLine();
		currentIndex = 0;
		newSale = true;

		updated = false;
	}

	/**
	 * In YES mode the change is reserved right away. A refused reservation throws a shortage. A
	 * reservation that succeeds but leaves availability negative is only recorded in stockShortage
	 * when the effective ingredient mode asks for it.
	 */
	private void checkStock(StockLine product, Money quantity, Money previousQuantity) throws ItemException {

		// In YES mode the change is reserved in stock at once: a positive difference takes stock
		// and a negative one gives it back.
		if (AppContext.getInstance().getStock().getMode() == StockMode.YES) {
			StockService stockService = AppContext.getInstance().getStock();
			Money difference = quantity.subtract(previousQuantity);

			try {

				if (!stockService.adjustStock(product.getId(), difference, getEffectiveIngredientCheck())) {

					Money available = stockService.getAvailable(product.getId());
					throw new StockShortageException(new StockShortage(false, Arrays.asList(new StockShortageLine[] { new StockShortageLine(available, difference, product.getName()) })));
				}

				if (getEffectiveIngredientMode() == IngredientMode.YES || getEffectiveIngredientMode() == IngredientMode.YES_CHECK_INGREDIENTS) {
					Money available = stockService.getAvailable(product.getId());
					if (available.isNegative()) {
						stockShortage = new StockShortage(false, Arrays.asList(new StockShortageLine[] { new StockShortageLine(available, difference, product.getName()) }));
					}
				}
			} catch (StockLockException e) {
				throw new ItemException(ItemError.ITEM_STOCK_LOCK_ERROR, e);
			}

		} else if (AppContext.getInstance().getStock().getMode() == StockMode.INFO) {
			StockService stockService = AppContext.getInstance().getStock();
			try {
				Money available = stockService.getAvailable(product.getId());
				if (quantity.compareTo(available) == 1) {
					// The shortage is thrown unless the effective check is YES, and recorded
					// without throwing unless the effective mode is NO.
					if (getEffectiveIngredientCheck() != IngredientCheck.YES) {
						throw new StockShortageException(new StockShortage(false, Arrays.asList(new StockShortageLine[] { new StockShortageLine(available, quantity, product.getName()) })));
					}
					if (getEffectiveIngredientMode() != IngredientMode.NO) {
						stockShortage = new StockShortage(false, Arrays.asList(new StockShortageLine[] { new StockShortageLine(available, quantity, product.getName()) }));
					}
				}
			} catch (StockLockException e) {
				throw new ItemException(ItemError.ITEM_STOCK_LOCK_ERROR, e);
			}
		}
	}

	/**
	 * Moves stock for the ingredients of a recipe product by the change in quantity. For example,
	 * with 0.2 of an ingredient per unit and a change from 2 to 3, the ingredient moves by −0.4 +
	 * 0.6 = 0.2. Stockless and composed ingredients are left out.
	 */
	private void checkIngredientStock(ReceiptLine line, Money quantity) throws ItemException {
		try {
			HashMap<String, Money> itemsToMove = new HashMap<>();
			HashMap<String, IngredientDetail> products = new HashMap<>();

			// start with the negated amounts of the current quantity, then add the amounts of the new one
			getIngredientTree().calculate(line.getQty(), MoneyConstants.ZERO);
			for (IngredientNode ingredient : getIngredientTree().getChildren()) {
				if (!ingredient.getProduct().isStockless() && !ingredient.getProduct().isComposed()) {
					String id = ingredient.getProduct().getId().toString();
					itemsToMove.put(id, ingredient.getAmount().negate());
					products.put(id, ingredient.getProduct());
				}
			}

			// The same tree is recalculated for the new quantity, and its amounts are added to the
			// negated old ones.
			getIngredientTree().calculate(quantity, MoneyConstants.ZERO);
			for (IngredientNode ingredient : getIngredientTree().getChildren()) {
				if (!ingredient.getProduct().isStockless() && !ingredient.getProduct().isComposed()) {
					String id = ingredient.getProduct().getId().toString();
					itemsToMove.put(id, itemsToMove.get(id).add(ingredient.getAmount()));
				}
			}

			ArrayList<StockShortageLine> shortages = new ArrayList<>();

			for (Map.Entry<String, Money> ingredient : itemsToMove.entrySet()) {
				// The map keys are product ids written as text; they are turned back into ids
				// here.
				DocumentId id = DocumentIds.getInstance().get(Integer.valueOf(ingredient.getKey()).intValue());
				Money available = PosApplication.getAppContext().getStock().getAvailable(id);

				// An ingredient is short when the available stock is below the amount about to be
				// moved.
				if (available.compareTo(ingredient.getValue()) < 0) {
					shortages.add(new StockShortageLine(available, ingredient.getValue(), products.get(ingredient.getKey()).getName()));
				}
			}

			// In NO_CHECK_INGREDIENTS mode a shortage is thrown before any stock moves; in the
			// other modes all ingredients move anyway.
			if (shortages.size() > 0 && checkIngredients == IngredientCheck.NO_CHECK_INGREDIENTS) {
				throw new StockShortageException(new StockShortage(true, shortages));
			}

			for (Map.Entry<String, Money> ingredient : itemsToMove.entrySet()) {
				DocumentId id = DocumentIds.getInstance().get(Integer.valueOf(ingredient.getKey()).intValue());
				PosApplication.getAppContext().getStock().adjustStock(id, ingredient.getValue(), getEffectiveIngredientCheck());
			}

			// A shortage that did not stop the move is kept for getStockShortage only in the YES
			// and YES_CHECK_INGREDIENTS modes.
			if (shortages.size() > 0 && (checkIngredientsMode == IngredientMode.YES || checkIngredientsMode == IngredientMode.YES_CHECK_INGREDIENTS)) {
				stockShortage = new StockShortage(true, shortages);
			}
		} catch (StockLockException e) {
			throw new ItemException(ItemError.ITEM_SET_QUANTITY_ERROR, e);
		}
	}

	/**
	 * Gives back, in YES stock mode only, what this edit reserved for the main line, its set lines
	 * and its sub-lines. A failed product lookup, or a composed or consignment product, returns
	 * before anything is adjusted.
	 */
	private void releaseStock() throws ItemException {

		if (AppContext.getInstance().getStock().getMode() != StockMode.YES)
			return;

		StockService stockService = AppContext.getInstance().getStock();
		DocumentId id;

		try {
			id = item.getProduct().getId();
		} catch (ProductException e) {
			return;
		}

		try {
			if (item.getProduct().isComposed() || item.getProduct().isConsignment())
				return;
		} catch (ProductException e) {
			return;
		}

		// The negated edit delta against the snapshot taken at open. For example, base 2 and
		// current 5 adjusts by −3, which undoes the 3 reserved in checkStock. A line whose stock
		// was not checked reserved nothing, and a recipe reserved its ingredients instead.
		Money quantity = item.getQty().subtract(baseItem.getQty()).negate();

		// A recipe product reserved its ingredients, so the negated delta is spread over the
		// ingredient tree; otherwise the product's own stock is adjusted, and a refused adjustment
		// throws.
		try {
			if (isStockChecked(item) && isIngredientStockChecked()) {
				getIngredientTree().calculate(quantity, MoneyConstants.ZERO);
				for (IngredientNode ingredient : getIngredientTree().getChildren())
					if (!ingredient.getProduct().isStockless() && !ingredient.getProduct().isComposed())
						stockService.adjustStock(ingredient.getProduct().getId(), ingredient.getAmount(), IngredientCheck.YES);
			} else if (isStockChecked(item) && !stockService.adjustStock(id, quantity, IngredientCheck.YES))
				throw new ItemException(ItemError.ITEM_STOCK_UNLOCK_ERROR);
		} catch (StockLockException | ProductException e) {
			throw new ItemException(ItemError.ITEM_STOCK_UNLOCK_ERROR, e);
		}

		// Set lines have no snapshot, so their whole quantity is given back; a failed lookup stops
		// the release of the remaining set lines.
		for (int i = 0; i < setItems.size(); i++) {
			try {
				id = setItems.get(i).getProduct().getId();
			} catch (ProductException e) {
				return;
			}

			quantity = setItems.get(i).getQty().negate();

			try {
				if (!stockService.adjustStock(id, quantity, IngredientCheck.YES))
					throw new ItemException(ItemError.ITEM_STOCK_UNLOCK_ERROR);
			} catch (StockLockException e) {
				throw new ItemException(ItemError.ITEM_STOCK_UNLOCK_ERROR, e);
			}
		}

		// Sub-lines are released only when snapshots exist, which is not the case for a new line;
		// for example, an ingredient opened at 1 and now at 4 is adjusted by −3.
		if (ingredients != null && ingredientsAlt != null) {
			for (int i = 0; i < ingredients.length; i++) {
				try {
					id = ingredients[i].getProduct().getId();
				} catch (ProductException e) {
					throw new ItemException(ItemError.ITEM_PRODUCT_NOT_FOUND, e);
				}

				quantity = ingredients[i].getQty().subtract(ingredientsAlt[i].getQty()).negate();
				try {
					if (!stockService.adjustStock(id, quantity, IngredientCheck.YES))
						throw new ItemException(ItemError.ITEM_STOCK_UNLOCK_ERROR);
				} catch (StockLockException e) {
					throw new ItemException(ItemError.ITEM_STOCK_UNLOCK_ERROR, e);
				}
			}
		}

		if (components != null && componentsAlt != null) {
			for (int i = 0; i < components.length; i++) {
				try {
					id = components[i].getProduct().getId();
				} catch (ProductException e) {
					throw new ItemException(ItemError.ITEM_PRODUCT_NOT_FOUND, e);
				}

				quantity = components[i].getQty().subtract(componentsAlt[i].getQty()).negate();
				try {
					if (!stockService.adjustStock(id, quantity, IngredientCheck.YES))
						throw new ItemException(ItemError.ITEM_STOCK_UNLOCK_ERROR);
				} catch (StockLockException e) {
					throw new ItemException(ItemError.ITEM_STOCK_UNLOCK_ERROR, e);
				}
			}
		}

	}

	/**
	 * Only set lines with exactly one lot are released, and with the set line's quantity. Set
	 * lines are cleared only when the main line has a lot array. Lots are given back only while
	 * this edit holds them: a line opened from the receipt lists lots its commit gave back.
	 */
	private void releaseLots() throws ItemException {
		// The main line's lot array is emptied whether or not lots were held, so lots listed by a
		// line opened from the receipt are removed from it. The same holds for component lots.
		try {
			LotRecord[] lots = item.getLots();
			if (lots != null) {
				for (int i = 0; i < lots.length; i++)
					if (lotsReserved && !lots[i].getLot().isEmpty())
						lotManager.release(lots[i].getLot(), lots[i].getQuantity());
				item.setLots(new LotRecord[0]);

				for (int i = 0; i < setItems.size(); i++) {
					LotRecord[] setLots = setItems.get(i).getLots();
					if (lotsReserved && setLots != null && setLots.length == 1)
						lotManager.release(setLots[0].getLot(), setItems.get(i).getQty());
				}
				setItems.clear();
			}

			if (components != null) {
				for (int i = 0; i < components.length; i++) {
					LotRecord[] componentLots = components[i].getLots();

					if (lotsReserved && componentLots != null)
						for (int j = 0; j < componentLots.length; j++)
							if (!componentLots[j].getLot().isEmpty())
								lotManager.release(componentLots[j].getLot(), componentLots[j].getQuantity());

					components[i].setLots(new LotRecord[0]);
				}

			}
			// Cleared once everything is released, so a second call gives back nothing.
			lotsReserved = false;
		} catch (Throwable t) {
			// Any failure while releasing, including a lot manager error, is reported as
			// ITEM_LOT_NO_LOTS.
			throw new ItemException(ItemError.ITEM_LOT_NO_LOTS, t);
		}
	}

	/**
	 * True only when a fiscal printer exists and reports the main line as fiscal.
	 */
	boolean isValidForRefund() {
		boolean valid = false;
		if (fiscalPrinter != null && fiscalPrinter.isFiscal(item.getRef()))
			valid = true;

		return valid;
	}

	/**
	 * Accepts the edited lines into the receipt and returns their refs: the main line first, then
	 * its sub-lines, then its set lines. It checks the receipt and printer first, snapshots the
	 * line, writes inside an accept bracket, and then raises the cashier event.
	 */
	@Override
	@SneakyThrows
	public LineRef[] checkAdditionalItems() {
		if (receiptState.isClosed())
			throw new ItemException(ItemError.RECEIPT_ALREADY_CLOSED);
		// The edit is refused when isEditionPermitted returns true.
		if (receiptState.isEditionPermitted())
			throw new ItemException(ItemError.ITEM_EDITION_PERMITTED);

		if (fiscalPrinter != null) {
			// A line already printed fiscally may only be accepted with its quantity unchanged and
			// when the printer can reprint.
			if (fiscalPrinter.isFiscal(item.getRef())) {
				if (baseItem.getQty().compareTo(item.getQty()) != 0)
					throw new ItemException(ItemError.ITEM_ALREAD_PRINTED);
				// A discounted line not yet printed needs a printer that can void, reprint or take
				// discounts.
				if (!fiscalPrinter.canReprint())
					throw new ItemException(ItemError.ITEM_ALREAD_PRINTED);
			} else if (!item.getDiscount().getValue().isZero() && !fiscalPrinter.canVoid() && !fiscalPrinter.canReprint() && !fiscalPrinter.allowDiscount())
				throw new ItemException(ItemError.ITEM_PRINT_DISCOUNT_NOT_ALLOWED);
		}

		if (PosApplication.isExternalOperatorMode() && receiptState.getOperator().isRequired())
			throw new ItemException(ItemError.EXT_OPERATOR_REQUIRED);

		if (PosApplication.isAirlineMode() && !receiptState.getAirlineTicket().isSet()) {
			throw new ItemException(ItemError.AIRLINE_TICKET_NOT_SET);
		}

		String name = "";
		String barcode = "";
		Money qty = null;
		Money price = null;
		Money subtotal = null;
		int refNum = 0;
		PaymentInfo note = null;
		boolean noDiscount = false;
		// The event data is read before the lines are prepared, because prepareFiscalLines
		// replaces item with a fresh line.
		boolean weighted = item.isWeighted();

		if (!silent) {
			try {
				qty = item.getQty();
				price = item.getPrice();
				subtotal = item.getSubtotal();
				refNum = item.getRef().getId();
				name = item.getProduct().getName();
				barcode = item.getProduct().getBarcode();
				noDiscount = item.getProduct().isNoDiscount();
				note = item.getNote();
			} catch (ProductException e) {
			}
		}

		LineRef[] refs;
		try {
			// Every failure after beginAccept calls abortAccept before it is rethrown, so the
			// receipt never stays half accepted.
			receiptState.beginAccept();

			if (alternateMode) {
				refs = prepareFiscalLines();
			} else {
				refs = prepareLines();
			}
			receiptState.endAccept();

			setBusy(false);
		} catch (ItemException e) {
			receiptState.abortAccept();
			throw e;
		} catch (Throwable t) {
			receiptState.abortAccept();
			// A DiscountException keeps its type; other unexpected failures become
			// RECEIPT_ACCEPT_ERROR with the message.
			if (t instanceof DiscountException)
				throw (DiscountException) t;
			t.printStackTrace();
			throw new ItemException(ItemError.RECEIPT_ACCEPT_ERROR, t.getMessage());
		}

		if (!silent) {
			// newSale is read after the lines are prepared. prepareFiscalLines always sets it to
			// true, so in alternate mode the event is always itemAdded.
			if (newSale) {
				checkAdditionalItems(refs);
			}

			if (cashierEvents != null) {
				// The event context is told whether loyalty rules were skipped.
				EventContext eventContext = new EventContext(new ReceiptLoyalty(receiptState), !applyLoyalty);
				if (newSale) {
					// Weighted lines use the overloads without the no-discount flag.
					if (weighted)
						cashierEvents.itemAdded(refNum, receipt.getHeader().getNumber(), barcode, name, qty, price, receipt.getTotal(), subtotal, note, eventContext);
					else
						cashierEvents.itemAdded(refNum, receipt.getHeader().getNumber(), barcode, name, qty, price, receipt.getTotal(), subtotal, note, noDiscount, eventContext);
				} else {
					if (weighted)
						cashierEvents.itemChanged(refNum, receipt.getHeader().getNumber(), name, barcode, qty, price, receipt.getTotal(), subtotal, note, eventContext);
					else
						cashierEvents.itemChanged(refNum, receipt.getHeader().getNumber(), name, barcode, qty, price, receipt.getTotal(), subtotal, note, noDiscount, eventContext);
				}
			}
		} else
			silent = false;

		return refs;
	}

	/**
	 * For each accepted ref, adds one more line with the same product, amount and price when the
	 * product is not monitored by stock and its group is among the additional-sales articles.
	 * Failures are only printed.
	 */
	private void checkAdditionalItems(LineRef[] refs) {
		if (!additionalSalesEnabled)
			return;

		try {
			HashSet<DocumentId> excluded = PosApplication.getAppContext().getStock().getMonitoredProducts();
			HashSet<DocumentId> additionals = PosApplication.getAppContext().getAdditionalSales().getArticleIds();

			// The position is the non-removed line linked to the ref; when none is linked, the ref
			// id itself is used as the position.
			for (LineRef ref : refs) {
				ReceiptLines lines = receiptState.getLines();
				int idx = ref.getId();

				for (int i = 0; i < lines.size(); i++) {
					if (lines.isRemoved(i))
						continue;

					if (lines.getLinkedIndex(i) == ref.getId()) {
						idx = i;
						break;
					}
				}

				DocumentId id = lines.getProductAt(idx).getId();
				DocumentId groupId = lines.getProductAt(idx).getGroup().getId();

				boolean found = false;
				for (DocumentId excludedId : excluded) {
					if (excludedId.compareTo(id) == 0) {
						found = true;
						break;
					}
				}

				// This returns from the whole method, not just the current ref, so later refs are
				// not examined.
				if (found)
					return;

				found = false;

				for (DocumentId additional : additionals) {
					if (additional.compareTo(groupId) == 0) {
						found = true;
						break;
					}
				}

				// Likewise, the first product whose group is not listed ends the whole pass.
				if (!found)
					return;

				Money amount = lines.getAmount(idx);
				Money price = lines.getPrice(idx);

				EventLog.INSTANCE.log(EventType.ADDITIONAL_SALE, SaleEvents.ADDITIONAL_ITEM, "");
				receiptState.addLine(id, amount, price, 1, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the edited lines into the receipt and returns their refs. A copy of item is written,
	 * ingredients with zero quantity are left out, and components are all kept. A new line is
	 * appended after loyalty and value checks; an opened line replaces the lines at their current
	 * positions.
	 */
	private LineRef[] prepareLines() throws ItemException {

		ReceiptLine item = this.item.copy(true);
		ReceiptLine[] ingredients = new ReceiptLine[0];
		if (this.ingredients != null) {
			ArrayList<ReceiptLine> items = new ArrayList<>();

			for (int i = 0; i < this.ingredients.length; i++) {
				if (this.ingredients[i].getQty().isZero())
					continue;
				items.add(this.ingredients[i]);
			}
			ingredients = new ReceiptLine[items.size()];

			for (int i = 0; i < items.size(); i++) {
				ingredients[i] = items.get(i);
			}
		}

		ReceiptLine[] components = new ReceiptLine[0];
		if (this.components != null) {
			components = new ReceiptLine[this.components.length];
			for (int i = 0; i < this.components.length; i++)
				components[i] = this.components[i];
		}

		ArrayList<ReceiptLine> sets = new ArrayList<>();

		for (int i = 0; i < setItems.size(); i++) {
			sets.add(setItems.get(i));
		}

		LineRef[] refs;

		if (newSale) {

			// The view of this line is what the loyalty rules see and change.
			ReceiptLoyalty loyaltyLines = new ReceiptLoyalty(receiptState, this);

			// Rules run only when a loyalty context exists and no customer is set on the receipt;
			// in that case applyLoyalty can skip them.
			if (receiptState.getLoyaltyContext() != null && receipt.getCustomer() == null) {
				if (applyLoyalty) {
					try {
						receiptState.getLoyaltyContext().apply(loyaltyLines, loyaltyLines.getReference());
						// the copy that joins the receipt takes what the rules put on the line
						item = this.item.copy(true);
					} catch (RuleException e) {
						throw new ItemException(ItemError.LOYALTY_SET_DISCOUNT_ERROR, e.getMessage());
					}
				}
			} else {
				try {
					// Without loyalty rules, a line that already has a discount kind gets the
					// receipt's discount holder through setDiscount.
					if (this.item.getDiscount().getKind() != ValueType.NONE)
						setDiscount(receiptState.getDiscountHolder().getKind(), receiptState.getDiscountHolder().getValue(), receiptState.isDiscountFromMenu(), DiscountSource.NOT_DEFINED);
				} catch (Exception e) {
					// only an out-of-limits discount is ignored here
					if (!(e instanceof DiscountException))
						throw e;
				}
			}

			if (isSellType()) {
				// Value checks apply only to the sell types listed in isSellType.
				if (!zeroValueAllowed && item.getTotalValue().compareTo(MoneyConstants.ZERO) == 0)
					throw new ItemException(ItemError.ITEM_VALUE_CANNOT_BE_ZERO);

				Money total = receipt.getTotal().add(item.getTotalValue());
				// A zero maximum means no limit. For example, with a maximum of 100, a receipt at
				// 95 and a line of 10, the line is refused.
				if (!receiptState.getMaxReceiptValue().isZero() && total.compareTo(receiptState.getMaxReceiptValue()) > 0) {
					throw new ItemException(ItemError.MAX_RECEIPT_VALUE_CANNOT_BE_EXCEEDED, receiptState.getMaxReceiptValue());
				}

				// Each ingredient, component and set line must also have a nonzero value.
				if (!zeroValueAllowed) {
					if (ingredients != null && ingredients.length > 0)
						for (int i = 0; i < ingredients.length; i++) {
							if (ingredients[i].getTotalValue().compareTo(MoneyConstants.ZERO) == 0) {
								throw new ItemException(ItemError.ITEM_VALUE_CANNOT_BE_ZERO);
							}
						}

					if (components != null && components.length > 0)
						for (int i = 0; i < components.length; i++) {
							if (components[i].getTotalValue().compareTo(MoneyConstants.ZERO) == 0) {
								throw new ItemException(ItemError.ITEM_VALUE_CANNOT_BE_ZERO);
							}
						}

					for (int i = 0; i < sets.size(); i++) {
						if (sets.get(i).getTotalValue().compareTo(MoneyConstants.ZERO) == 0) {
							throw new ItemException(ItemError.ITEM_VALUE_CANNOT_BE_ZERO);
						}
					}
				}

				// The printer checks the main line with the sub-lines and set lines in one array,
				// in that order.
				if (fiscalPrinter != null) {
					try {
						ReceiptLine[] extra = null;

						int length = 0;
						int offset = 0;

						if (ingredients != null)
							length += ingredients.length;

						if (components != null)
							length += components.length;

						length += sets.size();

						if (length > 0) {
							extra = new ReceiptLine[length];
							if (ingredients != null)
								for (int i = 0; i < ingredients.length; i++) {
									extra[offset++] = ingredients[i];
								}
							if (components != null)
								for (int i = 0; i < components.length; i++) {
									extra[offset++] = components[i];
								}
							if (sets != null)
								for (int i = 0; i < sets.size(); i++) {
									extra[offset++] = sets.get(i);
								}
						}

						fiscalPrinter.verify(receipt, item, extra);
					} catch (FiscalException e) {
						throw new ItemException(ItemError.ITEM_FISCAL_VERIFICATION_ERROR, e);
					}
				}
			}

			int offset = 0;

			// Ingredients take precedence: when both arrays are filled, only the ingredients are
			// added as sub-lines.
			if (ingredients != null && ingredients.length > 0) {
				receipt.addComponents(item, ingredients, receiptState.getFlagsValue());
				refs = new LineRef[ingredients.length + 1 + sets.size()];
				refs[offset++] = item.getRef();
				for (int i = 0; i < ingredients.length; i++) {
					refs[offset++] = ingredients[i].getRef();
				}
			} else if (components != null && components.length > 0) {
				receipt.addComponents(item, components, receiptState.getFlagsValue());
				refs = new LineRef[components.length + 1 + sets.size()];
				refs[offset++] = item.getRef();
				for (int i = 0; i < components.length; i++) {
					refs[offset++] = components[i].getRef();
				}
			} else {
				// Without sub-lines the array holds the main line and the set lines.
				refs = new LineRef[1 + sets.size()];
				receipt.addLine(item, receiptState.getFlagsValue());
				refs[offset++] = item.getRef();
			}

			for (int i = 0; i < sets.size(); i++) {
				ReceiptLine setLine = sets.get(i);
				receipt.addLine(setLine, receiptState.getFlagsValue());
				refs[offset++] = setLine.getRef();
			}
			updated = true;
		} else {
			if (isSellType()) {
				if (!zeroValueAllowed && item.getTotalValue().compareTo(MoneyConstants.ZERO) == 0)
					throw new ItemException(ItemError.ITEM_VALUE_CANNOT_BE_ZERO);

				// The old line's value is swapped for the new one. For example, a receipt at 100
				// with this line going from 10 to 15 is checked as 105.
				Money total = receipt.getTotal().add(item.getTotalValue()).subtract(baseItem.getTotalValue());
				if (!receiptState.getMaxReceiptValue().isZero() && total.compareTo(receiptState.getMaxReceiptValue()) > 0) {
					throw new ItemException(ItemError.MAX_RECEIPT_VALUE_CANNOT_BE_EXCEEDED, receiptState.getMaxReceiptValue());
				}
			}

			try {
				if (ingredients != null && ingredients.length > 0)
					refs = new LineRef[ingredients.length + 1 + sets.size()];
				else if (components != null && components.length > 0)
					refs = new LineRef[components.length + 1 + sets.size()];
				else
					refs = new LineRef[1 + sets.size()];

				// Sub-lines and set lines are found again by ref, because their positions may
				// differ from when the line was opened.
				receipt.setLineAt(currentIndex, item);
				int offset = 0;
				refs[offset++] = item.getRef();

				if (ingredients != null && ingredients.length > 0) {
					for (int i = 0; i < ingredients.length; i++) {
						int index = receipt.indexOfRef(ingredients[i].getRef());
						receipt.setLineAt(index, ingredients[i]);
						refs[offset++] = ingredients[i].getRef();
					}
				} else if (components != null && components.length > 0) {
					for (int i = 0; i < components.length; i++) {
						int index = receipt.indexOfRef(components[i].getRef());
						receipt.setLineAt(index, components[i]);
						refs[offset++] = components[i].getRef();
					}
				}

				for (int i = 0; i < sets.size(); i++) {
					ReceiptLine setLine = sets.get(i);
					int index = receipt.indexOfRef(setLine.getRef());
					receipt.setLineAt(index, setLine);
					refs[offset++] = setLine.getRef();
				}

				// Rules run over the whole receipt after the lines are written, and may change
				// this line's value.
				if (applyLoyalty) {
					ReceiptLoyalty loyaltyLines = new ReceiptLoyalty(receiptState);

					try {
						if (receiptState.getLoyaltyContext() != null)
							receiptState.getLoyaltyContext().apply(loyaltyLines);
					} catch (RuleException e) {
						throw new ItemException(ItemError.LOYALTY_SET_DISCOUNT_ERROR, e.getMessage());
					}
				}

				// The zero-value check runs again because the loyalty rules may have brought the
				// value to zero.
				if (isSellType() && !zeroValueAllowed && item.getTotalValue().compareTo(MoneyConstants.ZERO) == 0) {
					throw new ItemException(ItemError.ITEM_VALUE_CANNOT_BE_ZERO);
				}

			} catch (ProductException e) {
				throw new ItemException(ItemError.ITEM_SET_TO_RECEIPT_ERROR, e, Integer.toString(currentIndex));
			}

			updated = true;
		}

		if (session != null)
			session.refresh();

		if (itemProperties != null)
			itemProperties.getPropertiesStore().clear();

		return refs;
	}

	/**
	 * Only these five receipt types count as sales; the others skip the value, maximum and fiscal
	 * checks.
	 */
	private boolean isSellType() {
		boolean sellType = false;
		switch (receiptState.getType()) {
		case SprzedazDet:
		case FakturaVATOnline:
		case WZOnline:
		case WZParOnline:
		case RWOnline:
			sellType = true;
			break;
		}
		return sellType;
	}

	/**
	 * Accept path for alternate mode: the same flow as prepareLines, except that the lines are
	 * committed and a fresh line is started at the end. The ingredients and components arrays must
	 * not be null here; the new-line factory sets them to empty arrays.
	 */
	private LineRef[] prepareFiscalLines() throws ItemException {

		ReceiptLine item = this.item.copy(true);

		ArrayList<ReceiptLine> items = new ArrayList<>();
		for (int i = 0; i < this.ingredients.length; i++) {
			if (this.ingredients[i].getQty().isZero())
				continue;
			items.add(this.ingredients[i]);
		}
		ReceiptLine[] ingredients = new ReceiptLine[items.size()];
		for (int i = 0; i < items.size(); i++) {
			ingredients[i] = items.get(i);
		}

		ReceiptLine[] components = new ReceiptLine[this.components.length];
		for (int i = 0; i < this.components.length; i++) {
			components[i] = this.components[i];
		}

		ArrayList<ReceiptLine> sets = new ArrayList<>();
		for (int i = 0; i < setItems.size(); i++) {
			sets.add(setItems.get(i));
		}

		LineRef[] refs;

		if (newSale) {

			// Without loyalty rules, the receipt's discount is applied only when neither the line
			// nor any component already has a discount kind.
			if (receiptState.getLoyaltyContext() == null) {
				boolean hasDiscounts = false;

				for (int i = 0; i < components.length; i++) {
					if (components[i].getDiscount().getKind() != ValueType.NONE) {
						hasDiscounts = true;
						break;
					}
				}

				if (item.getDiscount().getKind() == ValueType.NONE && !hasDiscounts) {
					applyItemDiscount(item, receiptState.getDiscountHolder().getKind(), receiptState.getDiscountHolder().getValue(), receiptState.isDiscountFromMenu());
				}
			} else if (applyLoyalty) {
				// The rules get a view built from the copy and the filtered sub-lines, not from
				// this instance.
				ReceiptLoyalty loyaltyLines = new ReceiptLoyalty(receiptState,
						(SaleItem2) create(receipt, receiptState, session, parent, item, ingredients, components, checkIngredients, fiscalPrinter, context, stornoAllowed, discountAllowed, cashierEvents, stockSource, priceSource, receiptSource, listener, receiptState.isLotMode(), printPending,
								checkIngredientsMode, fixedPrice, lotTracking, priceEditable, printMode, lotSelectionMode, note, orderFlag));

				try {
					// A PresentException is reported as PRESENT_FISCAL, any other rule failure as
					// a loyalty discount error.
					receiptState.getLoyaltyContext().apply(loyaltyLines, loyaltyLines.getReference());
				} catch (PresentException e) {
					throw new ItemException(ItemError.PRESENT_FISCAL, e.getMessage());
				} catch (RuleException e) {
					throw new ItemException(ItemError.LOYALTY_SET_DISCOUNT_ERROR, e.getMessage());
				}
			}

			// Besides the sell types, the WydaniePrezentuFiskalnego type also gets the value and
			// fiscal checks here.
			if (isSellType() || receiptState.getType() == ReceiptType.WydaniePrezentuFiskalnego) {
				if (!zeroValueAllowed && item.getTotalValue().compareTo(MoneyConstants.ZERO) == 0)
					throw new ItemException(ItemError.ITEM_VALUE_CANNOT_BE_ZERO);

				Money total = receipt.getTotal().add(item.getTotalValue());
				if (!receiptState.getMaxReceiptValue().isZero() && total.compareTo(receiptState.getMaxReceiptValue()) > 0) {
					throw new ItemException(ItemError.MAX_RECEIPT_VALUE_CANNOT_BE_EXCEEDED, receiptState.getMaxReceiptValue());
				}

				if (!zeroValueAllowed) {
					if (ingredients != null && ingredients.length > 0)
						for (int i = 0; i < ingredients.length; i++) {
							if (ingredients[i].getTotalValue().compareTo(MoneyConstants.ZERO) == 0) {
								throw new ItemException(ItemError.ITEM_VALUE_CANNOT_BE_ZERO);
							}
						}

					if (components != null && components.length > 0)
						for (int i = 0; i < components.length; i++) {
							if (components[i].getTotalValue().compareTo(MoneyConstants.ZERO) == 0) {
								throw new ItemException(ItemError.ITEM_VALUE_CANNOT_BE_ZERO);
							}
						}

					if (sets != null && sets.size() > 0)
						for (int i = 0; i < sets.size(); i++) {
							if (sets.get(i).getTotalValue().compareTo(MoneyConstants.ZERO) == 0) {
								throw new ItemException(ItemError.ITEM_VALUE_CANNOT_BE_ZERO);
							}
						}
				}

				if (fiscalPrinter != null) {
					try {
						ReceiptLine[] extra = null;

						int length = 0;
						int offset = 0;

						if (ingredients != null)
							length += ingredients.length;

						if (components != null)
							length += components.length;

						length += sets.size();

						if (length > 0) {
							extra = new ReceiptLine[length];
							if (ingredients != null)
								for (int i = 0; i < ingredients.length; i++) {
									extra[offset++] = ingredients[i];
								}
							if (components != null)
								for (int i = 0; i < components.length; i++) {
									extra[offset++] = components[i];
								}

							for (int i = 0; i < sets.size(); i++) {
								extra[offset++] = sets.get(i);
							}
						}

						fiscalPrinter.verify(receipt, item, extra);
					} catch (FiscalException e) {
						throw new ItemException(ItemError.FISCAL_PRINT_ERROR, e);
					}
				}
			}

			int offset = 0;

			if (ingredients != null && ingredients.length > 0) {
				receipt.addComponents(item, ingredients, receiptState.getFlagsValue());
				refs = new LineRef[ingredients.length + 1 + sets.size()];
				refs[offset++] = item.getRef();
				for (int i = 0; i < ingredients.length; i++) {
					refs[offset++] = ingredients[i].getRef();
				}
			} else if (components != null && components.length > 0) {
				receipt.addComponents(item, components, receiptState.getFlagsValue());
				refs = new LineRef[components.length + 1 + sets.size()];
				refs[offset++] = item.getRef();
				for (int i = 0; i < components.length; i++) {
					refs[offset++] = components[i].getRef();
				}
			} else {
				refs = new LineRef[1 + sets.size()];
				receipt.addLine(item, receiptState.getFlagsValue());
				refs[offset++] = item.getRef();
			}

			for (int i = 0; i < sets.size(); i++) {
				ReceiptLine setLine = sets.get(i);
				receipt.addLine(setLine, receiptState.getFlagsValue());
				refs[offset++] = setLine.getRef();
			}

			updated = true;
		} else {
			if (isSellType()) {
				if (!zeroValueAllowed && item.getTotalValue().compareTo(MoneyConstants.ZERO) == 0)
					throw new ItemException(ItemError.ITEM_VALUE_CANNOT_BE_ZERO);

				Money total = receipt.getTotal().add(item.getTotalValue()).subtract(baseItem.getTotalValue());
				if (!receiptState.getMaxReceiptValue().isZero() && total.compareTo(receiptState.getMaxReceiptValue()) > 0) {
					throw new ItemException(ItemError.MAX_RECEIPT_VALUE_CANNOT_BE_EXCEEDED, receiptState.getMaxReceiptValue());
				}
			}

			try {
				if (ingredients != null && ingredients.length > 0)
					refs = new LineRef[ingredients.length + 1 + sets.size()];
				else if (components != null && components.length > 0)
					refs = new LineRef[components.length + 1 + sets.size()];
				else
					refs = new LineRef[1 + sets.size()];

				receipt.setLineAt(currentIndex, item);
				int offset = 0;
				refs[offset++] = item.getRef();

				if (ingredients != null && ingredients.length > 0) {
					for (int i = 0; i < ingredients.length; i++) {
						int index = receipt.indexOfRef(ingredients[i].getRef());
						receipt.setLineAt(index, ingredients[i]);
						refs[offset++] = ingredients[i].getRef();
					}
				} else if (components != null && components.length > 0) {
					for (int i = 0; i < components.length; i++) {
						int index = receipt.indexOfRef(components[i].getRef());
						receipt.setLineAt(index, components[i]);
						refs[offset++] = components[i].getRef();
					}
				}

				for (int i = 0; i < sets.size(); i++) {
					ReceiptLine setLine = sets.get(i);
					int index = receipt.indexOfRef(setLine.getRef());
					receipt.setLineAt(index, setLine);
					refs[offset++] = setLine.getRef();
				}

				if (applyLoyalty) {
					ReceiptLoyalty loyaltyLines = new ReceiptLoyalty(receiptState);

					try {
						if (receiptState.getLoyaltyContext() != null)
							receiptState.getLoyaltyContext().apply(loyaltyLines);
					} catch (RuleException e) {
						throw new ItemException(ItemError.LOYALTY_SET_DISCOUNT_ERROR, e.getMessage());
					}
				}

				if (isSellType() && !zeroValueAllowed && item.getTotalValue().compareTo(MoneyConstants.ZERO) == 0) {
					throw new ItemException(ItemError.ITEM_VALUE_CANNOT_BE_ZERO);
				}
			} catch (ProductException e) {
				throw new ItemException(ItemError.ITEM_SET_TO_RECEIPT_ERROR, e, Integer.toString(currentIndex));
			}

			updated = true;
		}

		// the accepted line is committed (consignment log, reservations given back) before a
		// fresh line is prepared
		finishSale();
		// A fresh line with empty sub-lines and newSale set means the next accept appends a new
		// line.
		this.item = receipt.newLine();
		baseItem = this.item.copy(true);
		this.ingredients = new ReceiptLine[0];
		this.components = new ReceiptLine[0];
		this.setItems.clear();
		ingredientsAlt = null;
		componentsAlt = null;
		currentIndex = 0;
		newSale = true;
		updated = false;
		return refs;
	}

	/**
	 * Whether loyalty rules run on accept and on discount changes.
	 */
	void setApplyLoyalty(boolean flag) {
		applyLoyalty = flag;
	}

	void markClosed() {
		closed = true;
	}

	@Override
	public String getExternalCode() {
		return item.getExternalCode();
	}

	@Override
	public StockShortage getStockShortage() {
		return stockShortage;
	}

	@Override
	public void setAvailable(boolean flag) {
		item.setAvailable(flag);
	}

	@Override
	public void setNote(String note) {
		item.setNote(note);
	}

	@Override
	public void setDescription(String description) {
		item.setDescription(description);
	}

	@Override
	public void setCode(String code) {
		item.setCode(code);
	}

	@Override
	public void setLoyaltyFlag(boolean flag) {
		item.setLoyaltyFlag(flag);
	}

	/**
	 * Only the context, events, listener and lot manager are set here; the create methods fill in
	 * everything else.
	 */
	private SaleItem2(SaleContext context, CashierEvents cashierEvents, SaleListener listener) {
		currentIndex = 0;
		newSale = false;
		item = null;
		this.context = context;
		this.cashierEvents = cashierEvents;
		this.listener = listener;
		lotManager = AppContext.getInstance().getLotManager();
	}

	/**
	 * SERVICE and PREPAID products always use YES; when the product cannot be read, the configured
	 * check applies.
	 */
	private IngredientCheck getEffectiveIngredientCheck() {
		try {
			if (item.getProduct().getType() == ItemType.SERVICE || item.getProduct().getType() == ItemType.PREPAID)
				return IngredientCheck.YES;
		} catch (Throwable t) {
		}

		return checkIngredients;
	}

	/**
	 * SERVICE and PREPAID products never record a shortage; when the product cannot be read, the
	 * configured mode applies.
	 */
	private IngredientMode getEffectiveIngredientMode() {
		try {
			if (item.getProduct().getType() == ItemType.SERVICE || item.getProduct().getType() == ItemType.PREPAID)
				return IngredientMode.NO;
		} catch (Throwable t) {
		}

		return checkIngredientsMode;
	}

	@Override
	public String[] getRecipes() {
		return item.getRecipes();
	}

	@Override
	public void setSerials(String[] serials) {
		item.setSerials(serials);
	}

	@Override
	public int getLoyaltyIndex() {
		return item.getLoyaltyIndex();
	}

	@Override
	public void setIndex(int index) {
		item.setIndex(index);
	}

	public void setStoredFlag(boolean flag) {
		item.setStoredFlag(flag);
	}

	public boolean isStoredFlag() {
		return item.isStoredFlag();
	}

	@Override
	public IngredientNode getIngredientTree() {
		return item.getIngredientTree();
	}

	@Override
	public String getUnitName() {
		return item.getUnitName();
	}

	@Override
	public void setUnit(String unit) {
		item.setUnit(unit);
	}

	@Override
	public UUID getUuid() {
		return item.getUuid();
	}

	@Override
	public void setUnitCode(UnitCode code) {
		item.setUnitCode(code);
	}

	@Override
	public UnitCode getUnitCode() {
		return item.getUnitCode();
	}

	@Override
	public int getGroupIndex() {
		return item.getRef().getId();
	}

	/**
	 * The printer decides from the product's name, barcode and category; when the product cannot
	 * be read, the line counts as locked.
	 */
	@Override
	public boolean isLocked() {
		boolean locked = true;
		try {
			locked = fiscalPrinter.isLocked(item.getProduct().getName(), item.getProduct().getBarcode(), item.getProduct().getCategory());
			return locked;
		} catch (ProductException e) {
			return locked;
		}
	}

	Money getOwnerValue() {
		return item.getOwnerValue();
	}

	@Override
	public boolean isPrinted() {
		return item.isPrinted();
	}

	@Override
	public void setStored(boolean flag) {
		item.setStored(flag);
	}

	/**
	 * Allowed only if the print mode permits it. When the stock check is on, it additionally
	 * requires available plus quantity to be zero or below. For example, −2 + 1 = −1 allows it,
	 * while 5 + 1 refuses. A lock failure falls back to the print-mode result.
	 */
	private boolean isDiscountAllowedFor(ReceiptItemInfo product, Money quantity) {
		boolean result = false;
		// The ONELEVEL and MULTILEVEL modes always allow it; ONELEVEL_WITH_PRINTER_NUMBER needs a
		// printer number of at least 1; any other mode refuses.
		if (printMode == SetPrintMode.ONELEVEL)
			result = true;
		else if (printMode == SetPrintMode.MULTILEVEL)
			result = true;
		else if (printMode == SetPrintMode.ONELEVEL_WITH_PRINTER_NUMBER && product.getPrinterNumber() >= 1)
			result = true;

		if (PosApplication.getSettings().isStockCheckEnabled() && PosApplication.getAppContext().getStock().getMode() != StockMode.NO) {
			try {
				Money quantityLeft = PosApplication.getAppContext().getStock().getAvailable(product.getId()).add(quantity);
				if ((quantityLeft.isNegative() || quantityLeft.isZero()) && result)
					return true;
				return false;
			} catch (StockLockException e) {
				e.printStackTrace();
				return result;
			}
		}

		return result;
	}

	final boolean isMultiLevel() {
		if (printMode == SetPrintMode.MULTILEVEL)
			return true;

		return false;
	}

	@Override
	public void setPrintFlag(boolean flag) {
		item.setPrintFlag(flag);
	}

	@Override
	public void setSortIndex(int index) {
		item.setSortIndex(index);
	}

	@Override
	public int getSortIndex() {
		return item.getSortIndex();
	}

	@Override
	public void setOwnerName(String name) {
		item.setOwnerName(name);
	}

	@Override
	public String getOwnerName() {
		return item.getOwnerName();
	}

	@Override
	public ReceiptLine[] getComponents() {
		return components;
	}

	public boolean isLoyaltyPrinted() {
		return item.isLoyaltyPrinted();
	}

	public void setLoyaltyPrinted(boolean flag) {
		item.setLoyaltyPrinted(flag);
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	@Override
	public Money getStatus() {
		return item.getStatus();
	}

	public void setBasePrice(Money price) {
		item.setBasePrice(price);
	}

	@Override
	public boolean isDisplayed() {
		return displayed;
	}

	@Override
	public void setDisplayText(String text) {
		item.setDisplayText(text);
	}

	/**
	 * Writes a sale-log header with the transaction uuid, one entry for the main line and one for
	 * each component. Price and value appear in the main entry only when the product has no
	 * recipe.
	 */
	private void logSetAdded(ReceiptItemInfo product) {
		String header = String.format("Na rachunek (TransactionUUID: %s) dodano zestaw:", receiptState.getTransactionUuid());
		PosApplication.getSaleLog().log(Level.INFO, header);
		String message;
		if (!product.getRecipe().isEmpty()) {
			message = String.format("%.4f x %s (Kod kreskowy: %s), Receptura: %s, Stala cena: %s", item.getQty().doubleValue(),
					product.getName(), product.getBarcode(), "Tak", product.getRecipe().isFixedPrice() ? "Tak" : "Nie");
		} else {
			message = String.format("%.4f x %s (Kod kreskowy: %s), Receptura: %s, Stala cena: %s, Cena: %.2f, Wartosc: %.2f",
					item.getQty().doubleValue(), product.getName(), product.getBarcode(), "Nie", product.getRecipe().isFixedPrice() ? "Tak" : "Nie",
					item.getUnitValue().doubleValue(), item.getTotalValue().doubleValue());
		}
		PosApplication.getSaleLog().log(Level.INFO, message);
		for (int i = 0; i < components.length; i++) {
			ReceiptLine line = components[i];
			try {
				message = String.format("Skladnik: %.4f x %s (Kod kreskowy: %s), Cena: %.2f, Wartosc: %.2f",
						line.getQty().doubleValue(), line.getProduct().getName(), line.getBarcode(), line.getUnitValue().doubleValue(),
						line.getTotalValue().doubleValue());
			} catch (ProductException e) {
				PosApplication.getSaleLog().log(Level.INFO, "", e);
			}
			PosApplication.getSaleLog().log(Level.INFO, message);
		}
	}

	void setDisplayed(boolean flag) {
		displayed = flag;
	}

	@Override
	public void setPrintRequested(boolean flag) {
		printRequested = flag;
	}

	// The members through which ReceiptManager enters products on its one working line.
	private ProductLookup productLookup = null;
	/** An active line is accepted into the receipt as soon as its product is found. */
	boolean active = false;

	/**
	 * Same as getGroupIndex: the main line's ref id.
	 */
	@Override
	public int getId() {
		return getGroupIndex();
	}

	@Override
	public ProductLookup getProductLookup() {
		// Created on first use and then reused for the line's lifetime.
		if (productLookup == null)
			productLookup = new ProductLookup(this);
		return productLookup;
	}

	@Override
	public void setActive(boolean flag) {
		active = flag;
	}

	/** Drops the product entered: its reservations are given back and a fresh line started. */
	@Override
	public void rollback() throws ItemException {
		releaseStock();
		releaseLots();
		// releaseStock measures against baseItem before item is replaced; baseItem, the sub-lines
		// and newSale keep their values.
		item = receipt.newLine();
	}

	/** How much the line's value is below its list price; negative above it. */
	@Override
	public Amount getPriceDifference() throws ProductException {
		// For example, quantity 2 at list price 4.00 gives 8.00, and a line value of 7.00 leaves a
		// difference of 1.00.
		return item.getQty().multiply(item.getProduct().getPrice()).scale(2).subtract(item.getTotalValue());
	}

	/** A reversed line takes a negative quantity, a return. */
	@Override
	public boolean isReversed() {
		return item.getQty().isNegative();
	}
}
