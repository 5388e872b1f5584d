/*
 * Runs two lookups against the database: a named parameter row, and a section/key configuration
 * value wrapped in a ConfigReader.
 */
package unnamed;

import java.util.ArrayList;

/** Reads the back-office parameters (table Parametr, by PcmParameter name) and configuration values. */
public class ConfigReader {

    private final String value;

    private ConfigReader(String value) {
        this.value = value;
    }

    /** The parameter's value, or null when it is not set. */
    public static String readParameter(SqlConnection conn, PcmParameter parameter) throws DocumentException {
        ArrayList<SqlParam> params = SqlParam.newParamList();
        // The enum constant's name is the Nazwa key, so renaming a constant changes which row is
        // read.
        params.add(SqlParam.stringParam("Nazwa", parameter.name()));
        Struct row = SqlParam.querySingle(conn, "SELECT Wartosc FROM Parametr WHERE Nazwa = :Nazwa", params, null, false);
        return row == null ? null : row.getString("Wartosc");
    }

    /** The configuration value of section and key; null when it is not set. */
    public static ConfigReader load(SqlConnection conn, String section, String key, boolean close) throws DocumentException {
        String value = ConfigStore.read(section, key, conn, close);
        // A missing value gives null rather than a reader, so callers must check before calling
        // getValue.
        return value == null ? null : new ConfigReader(value);
    }

    public String getValue() {
        return value;
    }
}
