/*
 * Inserts one notification row for a saved document, with its kind, an active flag stored as 1 or
 * 0 and the change time from the database clock, then logs the document id at INFO.
 */
package unnamed;

import java.util.ArrayList;
import java.util.logging.Level;

/** Tells the back office that a mini market saved a document (table Powiadomienie). */
public class Notifier {

    public static void notifySaved(SqlConnection conn, boolean active, int kind, int docId, CardPaymentLog log, boolean close) throws DocumentException {
        ArrayList<SqlParam> params = ShopRepository.list("DokId", docId);
        params.add(SqlParam.intParam("Rodzaj", kind));
        params.add(SqlParam.intParam("Aktywne", active ? 1 : 0));
        SqlParam.execute(conn, "INSERT INTO Powiadomienie (DokId, Rodzaj, Aktywne, Zmiana) VALUES (:DokId, :Rodzaj, :Aktywne, CURRENT_TIMESTAMP)", params, "", close);
        log.log(Level.INFO, "Powiadomienie o zapisie dokumentu dokid = " + docId);
    }
}
