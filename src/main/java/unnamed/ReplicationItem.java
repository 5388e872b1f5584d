/*
 * Pairs one item id with the settings of one shop read from Sklep, built either for the shop that
 * owns a document's warehouse or for every active shop; the close flag goes straight to the query
 * helpers.
 */
package unnamed;

import java.util.ArrayList;

/** A shop that an item's price change is replicated to. */
public class ReplicationItem {

    public final int itemId;
    private final ShopSettings shop;

    private ReplicationItem(int itemId, ShopSettings shop) {
        this.itemId = itemId;
        this.shop = shop;
    }

    /** The shop of the document (by its warehouse). */
    public static ReplicationItem forDocument(SqlConnection conn, int itemId, int docId, boolean close) throws DocumentException {
        // Joins Dok to Sklep through MagId; when no row matches, a DocumentException naming the
        // document id is thrown.
        Struct row = SqlParam.querySingle(conn, "SELECT s.* FROM Sklep s JOIN Dok d ON d.MagId = s.MagId WHERE d.DokId = :DokId", ShopRepository.list("DokId", docId), null, close);
        if (row == null) {
            throw new DocumentException("Brak sklepu dokumentu o dokid = " + docId);
        }
        return new ReplicationItem(itemId, new ShopSettings(row));
    }

    /** Every active shop. */
    public static ArrayList<ReplicationItem> forActiveShops(SqlConnection conn, int itemId, boolean close) throws DocumentException {
        ArrayList<ReplicationItem> items = new ArrayList<ReplicationItem>();
        // Shops come in NrSklepu order, all with the same itemId; when there is no active shop the
        // list is empty.
        StructIterator it = SqlParam.query(conn, "SELECT * FROM Sklep WHERE Aktywny = 1 ORDER BY NrSklepu", SqlParam.newParamList(), null, close);
        try {
            while (it.next()) {
                items.add(new ReplicationItem(itemId, new ShopSettings(it.current())));
            }
        } finally {
            // Closed in finally so the iterator is released even when reading a row fails.
            it.close();
        }
        return items;
    }

    /** The shop. */
    public ShopSettings getShop() {
        return shop;
    }
}
