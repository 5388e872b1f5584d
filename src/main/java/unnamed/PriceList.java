/*
 * Is a HashMap from item id to retail price, filled by load from the rows of one document.
 */
package unnamed;

import java.util.HashMap;

/** The retail prices (brutto) that a stored document gives its items, by item id. */
public class PriceList extends HashMap<Integer, Amount> {

    public static PriceList load(int docId, SqlConnection conn, boolean close) throws DocumentException {
        PriceList prices = new PriceList();
        StructIterator it = SqlParam.query(conn, "SELECT TowId, CenaDetBrutto FROM PozDok WHERE DokId = :DokId", ShopRepository.list("DokId", docId), null, close);
        try {
            while (it.next()) {
                // If the document lists the same item twice, the price of the row read last is
                // kept.
                prices.put(it.current().getInt("TowId"), AmountParser.fromDecimal(it.current().getDecimal("CenaDetBrutto")));
            }
        } finally {
            // The iterator is closed even when reading a row fails.
            it.close();
        }
        return prices;
    }
}
