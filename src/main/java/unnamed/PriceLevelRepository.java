/*
 * Reads one customer's full row by id.
 */
package unnamed;

/** The customer's row (table Kontrahent) with its sale price level, PoziomCenSprzedazy. */
public class PriceLevelRepository {

    public static Struct loadCustomer(Integer customerId, SqlConnection conn, boolean close) throws DocumentException {
        Struct row = SqlParam.querySingle(conn, "SELECT * FROM Kontrahent WHERE KontrId = :KontrId", ShopRepository.list("KontrId", customerId), null, close);
        // A missing customer is an error rather than null, and the message carries the id that was
        // asked for.
        if (row == null) {
            throw new DocumentException("Brak kontrahenta o id = " + customerId);
        }
        return row;
    }
}
