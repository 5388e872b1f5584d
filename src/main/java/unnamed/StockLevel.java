/*
 * Maps one Istw row, keyed by MagId and TowId, onto DbRecord fields. load reads the row with a
 * named-parameter query and copies its four columns, setRetailPrice changes CenaDet, and save
 * writes the row back by its keys.
 */
package unnamed;

import java.util.ArrayList;

/** An item's stock and retail price in one warehouse (table Istw). */
public class StockLevel extends DbRecord {

    private static final String[] KEYS = {"MagId", "TowId"};

    private StockLevel(Struct row) {
        loadIntField("MagId", row);
        loadIntField("TowId", row);
        loadAmountField("Stan", row);
        loadAmountField("CenaDet", row);
        markLoaded();
    }

    /** The item's stock row in the warehouse, or null. */
    public static StockLevel load(SqlConnection conn, int shopId, int itemId, boolean close) throws DocumentException {
        // The MagId parameter comes from ShopRepository.list, and TowId is appended to the same
        // list so the query binds both by name.
        ArrayList<SqlParam> params = ShopRepository.list("MagId", shopId);
        params.add(SqlParam.intParam("TowId", itemId));
        Struct row = SqlParam.querySingle(conn, "SELECT * FROM Istw WHERE MagId = :MagId AND TowId = :TowId", params, null, close);
        return row == null ? null : new StockLevel(row);
    }

    /** Sets the retail price in this warehouse. */
    public void setRetailPrice(Amount price) {
        setAmountField("CenaDet", price);
    }

    /** Saves the row: updates it, or with update false adds it. */
    public void save(boolean update, SqlConnection conn, boolean close) throws DocumentException {
        // The empty identity query makes execute skip the id lookup. markSaved is reached only
        // when execute returns without throwing.
        SqlParam.execute(conn, update ? buildUpdateQuery(true, "Istw", KEYS, new String[0]) : buildInsertAllQuery("Istw", new String[0]), buildKeyParams(true, KEYS), "", close);
        markSaved();
    }
}
