/*
 * Loads and rewrites a document's rows in table DokZal; the list itself holds the loaded rows.
 */
package unnamed;

import java.util.ArrayList;

/** Files attached to a document (table DokZal): a name and the content. */
public class Attachments extends ArrayList<Struct> {

    public static Attachments load(int docId, SqlConnection conn, boolean close) throws DocumentException {
        Attachments rows = new Attachments();
        rows.addAll(SqlParam.queryAll(conn, "SELECT * FROM DokZal WHERE DokId = :DokId", ShopRepository.list("DokId", docId), close));
        return rows;
    }

    /** Gives the document these attachments ({Name, Content} each) in place of the stored ones. */
    void write(SqlConnection conn, int docId, JsonArray given) throws DocumentException {
        // The delete runs only when this list holds rows, so a list that loaded none goes straight
        // to the inserts.
        if (!isEmpty()) {
            SqlParam.execute(conn, "DELETE FROM DokZal WHERE DokId = :DokId", ShopRepository.list("DokId", docId), "", false);
        }
        for (int i = 0; i < given.size(); i++) {
            // Each entry must be a Struct; any other element throws ClassCastException after the
            // delete and any earlier inserts have already run.
            Struct file = (Struct) given.get(i);
            ArrayList<SqlParam> params = ShopRepository.list("DokId", docId);
            params.add(SqlParam.stringParam("Nazwa", file.getString("Name")));
            params.add(SqlParam.stringParam("Tresc", file.getString("Content")));
            SqlParam.execute(conn, "INSERT INTO DokZal (DokId, Nazwa, Tresc) VALUES (:DokId, :Nazwa, :Tresc)", params, "", false);
        }
    }
}
