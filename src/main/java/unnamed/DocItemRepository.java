/*
 * Reads and deletes rows of PozDokWart, each a decimal value tied to a document, a line position
 * and a kind. loadAll returns all values of one kind ordered by position, and load returns one row
 * or null. deleteLine removes a line's values and then the PozDok line itself. The kind constants
 * are the ones DocumentBuilder.writeLines stores, with BASE_PRICE scaled by 10000.
 */
package unnamed;

import java.math.BigDecimal;
import java.util.ArrayList;

/** A value kept with a document line, of one kind (table PozDokWart). */
public class DocItemRepository {

    /** Kind of value: the id of the receipt item that the line came from. */
    static final int RECEIPT_ITEM = 21;
    /** Kind of value: the line's base retail price times 10000. */
    static final int BASE_PRICE = 7;

    private final int position;
    private final BigDecimal value;

    /**
     * Only Kolejnosc and Wartosc are read from the row.
     */
    private DocItemRepository(Struct row) {
        this.position = row.getInt("Kolejnosc");
        this.value = row.getDecimal("Wartosc");
    }

    /** The values of this kind on the document's lines. */
    public static ArrayList<DocItemRepository> loadAll(int docId, int kind, SqlConnection conn, boolean close) throws DocumentException {
        ArrayList<SqlParam> params = ShopRepository.list("DokId", docId);
        params.add(SqlParam.intParam("Znaczenie", kind));
        ArrayList<DocItemRepository> values = new ArrayList<DocItemRepository>();
        // Ordering by Kolejnosc puts the values in line order.
        StructIterator it = SqlParam.query(conn, "SELECT * FROM PozDokWart WHERE DokId = :DokId AND Znaczenie = :Znaczenie ORDER BY Kolejnosc", params, null, close);
        try {
            while (it.next()) {
                values.add(new DocItemRepository(it.current()));
            }
        } finally {
            // The iterator is closed in finally, so it is released even if building a value
            // throws.
            it.close();
        }
        return values;
    }

    /** The value of this kind on the line at position, or null. */
    public static DocItemRepository load(Integer docId, int position, int kind, SqlConnection conn, boolean close) throws DocumentException {
        ArrayList<SqlParam> params = ShopRepository.list("DokId", docId);
        params.add(SqlParam.intParam("Kolejnosc", position));
        params.add(SqlParam.intParam("Znaczenie", kind));
        Struct row = SqlParam.querySingle(conn, "SELECT * FROM PozDokWart WHERE DokId = :DokId AND Kolejnosc = :Kolejnosc AND Znaczenie = :Znaczenie", params, null, close);
        // No matching row gives null, so callers must check before calling getValue.
        return row == null ? null : new DocItemRepository(row);
    }

    /** Removes the line at position from the document, with its values. */
    public static void deleteLine(SqlConnection conn, int docId, int position, boolean close) throws DocumentException {
        ArrayList<SqlParam> params = ShopRepository.list("DokId", docId);
        params.add(SqlParam.intParam("Kolejnosc", position));
        // The values are deleted before their line, and only the second statement receives the
        // caller's close flag.
        SqlParam.execute(conn, "DELETE FROM PozDokWart WHERE DokId = :DokId AND Kolejnosc = :Kolejnosc", params, "", false);
        SqlParam.execute(conn, "DELETE FROM PozDok WHERE DokId = :DokId AND Kolejnosc = :Kolejnosc", params, "", close);
    }

    /** The line's position. */
    public int getPosition() {
        return position;
    }

    public BigDecimal getValue() {
        return value;
    }
}
