/*
 * Holds a shop id read from DokSklep by document id, and writes that link back through SqlParam.
 */
package unnamed;

import java.util.ArrayList;

/** The shop (SklepId) that a document belongs to (table DokSklep). */
public class ShopLink {

    private final int shopId;

    private ShopLink(int shopId) {
        this.shopId = shopId;
    }

    /** The document's link, or null when it has none. */
    public static ShopLink load(SqlConnection conn, int docId, boolean close) throws DocumentException {
        Struct row = SqlParam.querySingle(conn, "SELECT SklepId FROM DokSklep WHERE DokId = :DokId", ShopRepository.list("DokId", docId), null, close);
        // No row means no link; a row that is present is wrapped with its SklepId.
        return row == null ? null : new ShopLink(row.getInt("SklepId"));
    }

    public int getShopId() {
        return shopId;
    }

    /** Links the document to the shop, replacing its former link. */
    static void write(SqlConnection conn, int docId, int shopId) throws DocumentException {
        ArrayList<SqlParam> params = ShopRepository.list("DokId", docId);
        params.add(SqlParam.intParam("SklepId", shopId));
        // Deleting first and then inserting leaves exactly one link row for the document once both
        // statements succeed; both statements share the same parameter list.
        SqlParam.execute(conn, "DELETE FROM DokSklep WHERE DokId = :DokId", params, "", false);
        SqlParam.execute(conn, "INSERT INTO DokSklep (DokId, SklepId) VALUES (:DokId, :SklepId)", params, "", false);
    }
}
