/*
 * Both lookups build an IN list of named parameters over the item ids and pass it to read, which
 * maps each TowId to its Wartosc as an Amount. Items the query does not return, or returns with a
 * null value, are missing from the map rather than set to zero.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.StringJoiner;

/** Reads, for a set of items, their retail prices in a shop and their stock. */
public class PriceLookup {

    /** Retail price of each item in the shop (warehouse), else the item's own retail price. */
    public static HashMap<Integer, Amount> readRetailPrices(HashSet<Integer> itemIds, int shopId, SqlConnection conn, boolean close) throws DocumentException {
        ArrayList<SqlParam> params = ShopRepository.list("MagId", shopId);
        // The LEFT JOIN keeps items that have no Istw row in the shop, and their price falls back
        // to Towar.CenaDet. MagId is already parameter 0, so the item ids get the names T1, T2 and
        // so on.
        return read(conn, "SELECT t.TowId, COALESCE(i.CenaDet, t.CenaDet) AS Wartosc FROM Towar t LEFT JOIN Istw i ON i.TowId = t.TowId AND i.MagId = :MagId WHERE t.TowId" + in(itemIds, params), params, close);
    }

    /** Stock of each item, summed over the warehouses. */
    public static HashMap<Integer, Amount> readStock(HashSet<Integer> itemIds, SqlConnection conn, boolean close) throws DocumentException {
        ArrayList<SqlParam> params = SqlParam.newParamList();
        // Items with no Istw row at all are missing from the result, not zero.
        return read(conn, "SELECT TowId, SUM(Stan) AS Wartosc FROM Istw WHERE TowId" + in(itemIds, params) + " GROUP BY TowId", params, close);
    }

    /** " IN (:T0, :T1...)" over the ids, their parameters added to params; an empty set matches nothing. */
    static String in(Iterable<Integer> ids, ArrayList<SqlParam> params) {
        StringJoiner names = new StringJoiner(", ", " IN (", ")");
        // NULL leads the list, so an empty set of ids still gives valid SQL, " IN (NULL)", which
        // matches no row.
        names.add("NULL");
        for (Integer id : ids) {
            // Names come from the list's current size, so they never clash with parameters already
            // in it. For example, with one parameter present, ids 5 and 8 give " IN (NULL, :T1,
            // :T2)".
            names.add(":T" + params.size());
            params.add(SqlParam.intParam("T" + params.size(), id));
        }
        return names.toString();
    }

    /** The Wartosc of each TowId that the query answers. */
    static HashMap<Integer, Amount> read(SqlConnection conn, String sql, ArrayList<SqlParam> params, boolean close) throws DocumentException {
        HashMap<Integer, Amount> values = new HashMap<Integer, Amount>();
        StructIterator it = SqlParam.query(conn, sql, params, null, close);
        try {
            while (it.next()) {
                // Rows with a null Wartosc, such as a SUM over null stock only, are skipped.
                if (it.current().get("Wartosc") != null) {
                    values.put(it.current().getInt("TowId"), AmountParser.fromDecimal(it.current().getDecimal("Wartosc")));
                }
            }
        } finally {
            it.close();
        }
        return values;
    }
}
