/*
 * Reads one value from the configuration table by section and key, using named parameters.
 */
package unnamed;

import java.util.ArrayList;

/** The back-office configuration (table Konfig): one value for each section and key. */
public class ConfigStore {

    /** The value, or null when the key is not set. */
    public static String read(String section, String key, SqlConnection conn, boolean close) throws DocumentException {
        ArrayList<SqlParam> params = SqlParam.newParamList();
        params.add(SqlParam.stringParam("Sekcja", section));
        params.add(SqlParam.stringParam("Klucz", key));
        // The close flag is passed straight to querySingle; when no row matches the result is
        // null.
        Struct row = SqlParam.querySingle(conn, "SELECT Wartosc FROM Konfig WHERE Sekcja = :Sekcja AND Klucz = :Klucz", params, null, close);
        return row == null ? null : row.getString("Wartosc");
    }
}
