/*
 * Writes a document assembled by a DocumentBuilder on one connection, and the calls must come in
 * order. writeHeader runs first because it fixes builder.docId. The builder's lines come next,
 * then writeTotals, which sums those lines into the header. reserve stands apart and takes the id
 * explicitly.
 */
package unnamed;

/** Writes a built document: its header, then (after the builder's lines) its totals, and an order's reservations. */
public class DocumentSession {

    private final SqlConnection conn;
    private final DocumentBuilder builder;

    public DocumentSession(SqlConnection conn, DocumentBuilder builder) {
        this.conn = conn;
        this.builder = builder;
    }

    /** Adds the header, or writes its given columns into the stored one, and sets the builder's docId. */
    public void writeHeader() throws DocumentException {
        OrderRecord header = new OrderRecord(builder.params);
        // A positive docId means editing an existing document, which must already have been loaded
        // into builder.stored.
        if (builder.docId > 0) {
            if (builder.stored == null) {
                throw new DocumentException("Nie znaleziono dokumentu o dokid = " + builder.docId);
            }
            header.update(conn, builder.docId);
        } else {
            // For a new document, the id returned by the insert becomes builder.docId, which
            // writeTotals and the later line writes use.
            builder.docId = header.insert(conn);
        }
    }

    /** Writes the retail totals of all the document's lines into its header. */
    public void writeTotals() throws DocumentException {
        // Totals are recomputed from all stored lines as quantity times unit price, summed and
        // rounded to 2 places, so 3 x 1.99 plus 1 x 0.50 gives 6.47. Zmiana is stamped with the
        // database's time.
        SqlParam.execute(conn, "UPDATE Dok SET WartDetNetto = (SELECT ROUND(SUM(Ilosc * CenaDetNetto), 2) FROM PozDok WHERE DokId = :DokId),"
                + " WartDetBrutto = (SELECT ROUND(SUM(Ilosc * CenaDetBrutto), 2) FROM PozDok WHERE DokId = :DokId), Zmiana = CURRENT_TIMESTAMP WHERE DokId = :DokId",
                ShopRepository.list("DokId", builder.docId), "", false);
    }

    /** Reserves the stock of the order's lines. */
    public void reserve(int docId) throws DocumentException {
        Reservations.reserve(conn, docId);
    }
}
