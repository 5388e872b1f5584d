/*
 * Loads one product row by id into fields, then builds the product's recipe by loading each
 * ingredient as a full Product through a recursive call. The same parameter list, which holds only
 * :id, serves both the product query and the recipe query. A DocumentException from the queries is
 * rethrown as ProductException with its message and cause. A ProductException from an ingredient's
 * load passes through unchanged.
 */
package unnamed;

import java.math.BigDecimal;
import java.util.ArrayList;

/** A product as receipt lines use it, read from the Product and Recipe tables. */
public class Product implements IngredientDetail, ReceiptItemInfo {

	private DocumentId id;
	private String barcode, name, category, unit;
	private ProductGroup group;
	private Money price, taxRate;
	private ItemType type;
	private Precision precision;
	private Recipe recipe;
	private Money[] rateLimits;
	private boolean petrol, composed, consignment, stockless, weighted, loyaltyEligible, allowsDiscount, noDiscount;
	private int printerNumber;

	/** Reads the product with this id and, through its recipe, its ingredients. */
	public static Product load(SqlConnection connection, DocumentId id) throws ProductException {
		try {
			ArrayList<SqlParam> params = SqlParam.newParamList();
			params.add(SqlParam.intParam("id", id.intValue()));
			// Every query here passes false for close, since more queries follow on the same
			// connection.
			Struct row = SqlParam.querySingle(connection, "SELECT * FROM Product WHERE ProductId = :id", params, null, false);
			if (row == null)
				throw new ProductException("Brak towaru o identyfikatorze " + id);
			Product p = new Product();
			p.id = id;
			p.barcode = row.getString("Barcode");
			p.name = row.getString("Name");
			p.category = row.getString("Category");
			p.unit = row.getString("Unit");
			p.group = new ProductGroup(row.getDocumentId("GroupId"));
			p.price = money(row.getDecimal("Price"));
			p.taxRate = money(row.getDecimal("TaxRate"));
			// Enum.valueOf throws IllegalArgumentException for a text that names no constant, and
			// NullPointerException for null.
			p.type = ItemType.valueOf(row.getString("ItemType"));
			p.precision = new Precision(row.getInt("Decimals"));
			// getBoolean gives a Boolean that is unboxed into these fields, so each flag column
			// must hold a value, or NullPointerException is thrown.
			p.petrol = row.getBoolean("Petrol");
			p.composed = row.getBoolean("Composed");
			p.consignment = row.getBoolean("Consignment");
			p.stockless = row.getBoolean("Stockless");
			p.weighted = row.getBoolean("Weighted");
			p.loyaltyEligible = row.getBoolean("LoyaltyEligible");
			p.allowsDiscount = row.getBoolean("AllowDiscount");
			p.noDiscount = row.getBoolean("NoDiscount");
			p.printerNumber = row.getInt("PrinterNumber");
			// The limits are set only when both bounds are present; for example, a DiscountMin of
			// 5 with no DiscountMax gives an empty array.
			p.rateLimits = row.get("DiscountMin") == null || row.get("DiscountMax") == null ? new Money[0]
					: new Money[] { money(row.getDecimal("DiscountMin")), money(row.getDecimal("DiscountMax")) };

			p.recipe = new Recipe(row.getBoolean("FixedPrice"));
			// Ingredients are added in IngredientId order, each loaded in full with its own recipe
			// and paired with its quantity and a new empty list.
			for (Struct r : SqlParam.queryAll(connection, "SELECT IngredientId, Quantity FROM Recipe WHERE ProductId = :id ORDER BY IngredientId", params, false))
				p.recipe.ingredients.add(new IngredientNode(load(connection, r.getDocumentId("IngredientId")), money(r.getDecimal("Quantity")), new ArrayList<>()));
			return p;
		} catch (DocumentException e) {
			throw new ProductException(e.getMessage(), e);
		}
	}

	/**
	 * A null column becomes zero, so price, tax rate and quantities are never a null Money.
	 */
	static Money money(BigDecimal value) {
		return new Money(value == null ? BigDecimal.ZERO : value);
	}

	public DocumentId getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getBarcode() {
		return barcode;
	}

	public String getCategory() {
		return category;
	}

	public ProductGroup getGroup() {
		return group;
	}

	public String getUnit() {
		return unit;
	}

	public Money getPrice() {
		return price;
	}

	public Money getTaxRate() {
		return taxRate;
	}

	public ItemType getType() {
		return type;
	}

	public Precision getPrecision() {
		return precision;
	}

	public Recipe getRecipe() {
		return recipe;
	}

	/** The lowest and highest discount rate, or no values when the product sets none. */
	public Money[] getRateLimits() {
		// Returns the stored array itself, with DiscountMin at index 0 and DiscountMax at index 1
		// when both are set.
		return rateLimits;
	}

	public boolean isPetrol() {
		return petrol;
	}

	public boolean isComposed() {
		return composed;
	}

	public boolean isConsignment() {
		return consignment;
	}

	public boolean isStockless() {
		return stockless;
	}

	public boolean isWeighted() {
		return weighted;
	}

	public boolean isLoyaltyEligible() {
		return loyaltyEligible;
	}

	public boolean allowsDiscount() {
		return allowsDiscount;
	}

	public boolean isNoDiscount() {
		return noDiscount;
	}

	public int getPrinterNumber() {
		return printerNumber;
	}
}
