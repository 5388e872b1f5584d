/*
 * Keeps reservations in the Stock table over one shared connection. adjustStock changes Reserved
 * with one UPDATE, optionally guarded by availability, and inserts a row when the product has
 * none. getAvailable reads Quantity minus Reserved, and getMonitoredProducts lists flagged
 * products. The mode is only stored and returned.
 */
package unnamed;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * The stock of the products in table Stock: what is on hand (Quantity) and what the lines being
 * edited hold (Reserved). Available is the difference.
 */
public class StockService {

	private final SqlConnection connection;
	private final StockMode mode;

	StockService(SqlConnection connection, StockMode mode) {
		this.connection = connection;
		this.mode = mode;
	}

	public StockMode getMode() {
		return mode;
	}

	/**
	 * Reserves quantity of the product (a negative quantity gives it back). With
	 * NO_CHECK_INGREDIENTS a reservation beyond what is available is refused (false); with YES it
	 * is taken even below zero.
	 */
	public boolean adjustStock(DocumentId id, Money quantity, IngredientCheck check) throws StockLockException {
		// The availability guard applies only when ingredients are checked and stock is being
		// taken. Giving stock back, or a zero quantity, is never refused.
		boolean checked = check != IngredientCheck.YES && quantity.isPositive();
		try {
			// With the guard, the WHERE clause also needs Quantity - Reserved >= quantity. For
			// example, Quantity 10 and Reserved 8 allow taking 2 but not 3, and zero rows updated
			// then means refused.
			if (update("UPDATE Stock SET Reserved = Reserved + ? WHERE ProductId = ?" + (checked ? " AND Quantity - Reserved >= ?" : ""), quantity, id, checked) > 0)
				return true;
			// An unguarded change for a product with no Stock row inserts one with only Reserved
			// set. A guarded change for such a product is refused.
			return !checked && update("INSERT INTO Stock (Reserved, ProductId) VALUES (?, ?)", quantity, id, false) > 0;
		} catch (SQLException e) {
			throw new StockLockException(e.getMessage(), e);
		}
	}

	private int update(String sql, Money quantity, DocumentId id, boolean checked) throws SQLException {
		try (PreparedStatement st = connection.getConnection().prepareStatement(sql)) {
			st.setBigDecimal(1, quantity.toBigDecimal());
			st.setInt(2, id.intValue());
			if (checked)
				st.setBigDecimal(3, quantity.toBigDecimal());
			return st.executeUpdate();
		}
	}

	public Money getAvailable(DocumentId id) throws StockLockException {
		try {
			ArrayList<SqlParam> params = SqlParam.newParamList();
			params.add(SqlParam.intParam("id", id.intValue()));
			Struct row = SqlParam.querySingle(connection, "SELECT Quantity - Reserved AS Available FROM Stock WHERE ProductId = :id", params, null, false);
			// A product with no Stock row reads as zero available.
			return Product.money(row == null ? BigDecimal.ZERO : row.getDecimal("Available"));
		} catch (DocumentException e) {
			throw new StockLockException(e.getMessage(), e);
		}
	}

	/** The products whose stock is watched; they get no additional-sale line. */
	public HashSet<DocumentId> getMonitoredProducts() throws DocumentException {
		return AppContext.ids(connection, "SELECT ProductId FROM Stock WHERE Monitored = 1");
	}
}
