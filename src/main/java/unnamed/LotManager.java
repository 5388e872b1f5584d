/*
 * Reads and changes lot stock in table Lot over the one connection given at construction. Every
 * query passes false as its close argument, so the connection stays open for the caller.
 */
package unnamed;

import java.util.ArrayList;

/** The lots of the products in table Lot: what each holds (Quantity) and what lines hold (Reserved). */
public class LotManager {

	private final SqlConnection connection;

	LotManager(SqlConnection connection) {
		this.connection = connection;
	}

	/** The product's lots with what is free in each, earliest expiry first. */
	ArrayList<Struct> getLots(DocumentId productId) throws DocumentException {
		ArrayList<SqlParam> params = SqlParam.newParamList();
		params.add(SqlParam.intParam("id", productId.intValue()));
		// Free is computed in SQL and may be zero or negative; LotSelector skips such lots.
		return SqlParam.queryAll(connection, "SELECT LotId, LotNumber, Quantity - Reserved AS Free FROM Lot WHERE ProductId = :id ORDER BY ExpiryDate, LotId", params, false);
	}

	void reserve(String lot, Money quantity) throws DocumentException {
		ArrayList<SqlParam> params = SqlParam.newParamList();
		params.add(new SqlParam("quantity", quantity.toBigDecimal(), java.sql.Types.DECIMAL));
		params.add(SqlParam.stringParam("lot", lot));
		// Matches on LotNumber, not LotId, so every row carrying that number changes.
		SqlParam.execute(connection, "UPDATE Lot SET Reserved = Reserved + :quantity WHERE LotNumber = :lot", params, null, false);
	}

	public void release(String lot, Money quantity) throws DocumentException {
		// Releasing is reserving the negated quantity: Reserved drops by quantity.
		reserve(lot, quantity.negate());
	}
}
