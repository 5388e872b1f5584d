/*
 * A list of the DokPowiazanie rows of one document, loaded in a single query. write replaces the
 * document's links of one type by deleting every stored row of that type and inserting one row for
 * linked. It leaves the rows held in this list unchanged.
 */
package unnamed;

import java.util.ArrayList;

/** The documents that a document is linked to (table DokPowiazanie: PowDokId of link type Typ). */
public class DocLinks extends ArrayList<Struct> {

    /** Link type: a VAT invoice to the order it was issued for. */
    static final int ORDER = 22;

    public static DocLinks load(int docId, SqlConnection conn, boolean close) throws DocumentException {
        DocLinks rows = new DocLinks();
        rows.addAll(SqlParam.queryAll(conn, "SELECT * FROM DokPowiazanie WHERE DokId = :DokId", ShopRepository.list("DokId", docId), close));
        return rows;
    }

    /** Links the document to linked, in place of its stored links of this type. */
    void write(SqlConnection conn, int docId, int linked, int type) throws DocumentException {
        ArrayList<SqlParam> params = ShopRepository.list("DokId", docId);
        params.add(SqlParam.intParam("PowDokId", linked));
        params.add(SqlParam.intParam("Typ", type));
        // Deleting first means that, once both statements succeed, the document has exactly one
        // stored link of this type.
        SqlParam.execute(conn, "DELETE FROM DokPowiazanie WHERE DokId = :DokId AND Typ = :Typ", params, "", false);
        SqlParam.execute(conn, "INSERT INTO DokPowiazanie (DokId, PowDokId, Typ) VALUES (:DokId, :PowDokId, :Typ)", params, "", false);
    }
}
