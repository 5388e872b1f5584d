/*
 * Static SQL lookups against Sklep through SqlParam, each binding one int parameter built by list.
 * The close flag is passed through to querySingle unchanged.
 */
package unnamed;

import java.util.ArrayList;

/** Reads shops (table Sklep): each has a number, the customer (KontrId) that stands for it and its warehouse (MagId). */
public class ShopRepository {

    /** The shop that the customer stands for, or null when the customer is no shop. */
    public static Struct findByCustomer(int customerId, SqlConnection conn, boolean close) throws DocumentException {
        return SqlParam.querySingle(conn, "SELECT * FROM Sklep WHERE KontrId = :KontrId", list("KontrId", customerId), null, close);
    }

    /** The shop of this number, or null. */
    public static Struct findByNumber(Integer shopNumber, SqlConnection conn, boolean close) throws DocumentException {
        return SqlParam.querySingle(conn, "SELECT * FROM Sklep WHERE NrSklepu = :NrSklepu", list("NrSklepu", shopNumber), null, close);
    }

    /** The warehouse (MagId) of the shop of this number; a missing shop or warehouse is an error. */
    public static int getWarehouseId(Integer shopNumber, SqlConnection conn, boolean close, ShopFlags flags) throws DocumentException {
        // With ACTIVE, an inactive shop returns no row, so it fails the same way a missing shop
        // does.
        String sql = "SELECT MagId FROM Sklep WHERE NrSklepu = :NrSklepu" + (flags == ShopFlags.ACTIVE ? " AND Aktywny = 1" : "");
        Struct row = SqlParam.querySingle(conn, sql, list("NrSklepu", shopNumber), null, close);
        // A shop without a warehouse (null MagId) is also rejected, so the return never unboxes
        // null.
        if (row == null || row.getInt("MagId") == null) {
            throw new DocumentException("Brak sklepu o numerze " + shopNumber + " lub nie ma on magazynu");
        }
        return row.getInt("MagId");
    }

    static ArrayList<SqlParam> list(String name, Integer value) {
        // Builds a fresh list with one named int parameter; callers such as ShopLink.write add
        // more parameters to it.
        ArrayList<SqlParam> params = SqlParam.newParamList();
        params.add(SqlParam.intParam(name, value));
        return params;
    }
}
