/*
 * Looks up the id of the document linked to a given document, using the given document's id and a
 * link type.
 */
package unnamed;

import java.util.ArrayList;

/** A document that corrects another: linked to it in DokPowiazanie with the link type of the correction. */
public class Correction {

    final int docId;

    private Correction(int docId) {
        this.docId = docId;
    }

    /** The correction of the document, or null when it has none. */
    public static Correction load(int docId, int type, SqlConnection conn, boolean close) throws DocumentException {
        // The given id is matched against PowDokId and DokId is returned, so the link row points
        // from the correction to the corrected document.
        ArrayList<SqlParam> params = ShopRepository.list("PowDokId", docId);
        params.add(SqlParam.intParam("Typ", type));
        Struct row = SqlParam.querySingle(conn, "SELECT DokId FROM DokPowiazanie WHERE PowDokId = :PowDokId AND Typ = :Typ", params, null, close);
        return row == null ? null : new Correction(row.getInt("DokId"));
    }
}
