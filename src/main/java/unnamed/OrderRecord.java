/*
 * Maps a Dok header row to a record. load reads it by DokId, and the constructor copies whichever
 * known int, text and date-time columns the row has. save updates the loaded row, and insert adds
 * a new row and returns the id found by the connection's identity query. update first points the
 * record at a given DokId, then writes its held columns to that row.
 */
package unnamed;

import java.util.logging.Level;

/** A document's header row (table Dok): read, written from a save's parameters, or changed and saved. */
public class OrderRecord extends DbRecord {

    private static final String[] KEYS = {"DokId"};
    private static final String[] INTS = {"DokId", "TypDok", "RodzajDok", "MagId", "KontrId", "UzId", "Status", "Aktywny", "Opcja1", "Opcja3", "PoziomCen", "CenySpBrutto", "CenyZakBrutto"};
    private static final String[] TEXTS = {"NrDok", "Uwagi", "NrSystemowy"};
    /**
     * Handed to the insert and update query builders; save passes an empty array in its place.
     */
    private static final String[] NOW = {"Zmiana"};

    /** The header columns that the row or the parameters name. */
    OrderRecord(Struct row) {
        for (String name : INTS) {
            loadIntFieldIfPresent(name, row, true);
        }
        for (String name : TEXTS) {
            loadStringFieldIfPresent(name, row, true);
        }
        loadDateTimeFieldIfPresent("Data", row, true);
        loadDateTimeFieldIfPresent("Zmiana", row, true);
        markLoaded();
    }

    /** The stored document, or null. */
    public static OrderRecord load(int docId, SqlConnection conn, boolean close) throws DocumentException {
        Struct row = SqlParam.querySingle(conn, "SELECT * FROM Dok WHERE DokId = :DokId", ShopRepository.list("DokId", docId), null, close);
        // No row gives null rather than an exception; close is passed straight through to the
        // query.
        return row == null ? null : new OrderRecord(row);
    }

    public int getDocId() {
        return getIntField("DokId");
    }

    /** The warehouse (MagId). */
    public int getWarehouseId() {
        return getIntField("MagId");
    }

    /** The operator (UzId). */
    public Integer getUserId() {
        return getIntField("UzId");
    }

    /** Sets the time of the change. */
    public void setChangeTime(Money time) {
        setDateTimeField("Zmiana", time);
    }

    public int getStatus() {
        return getIntField("Status");
    }

    public void setStatus(Integer status) {
        setIntField("Status", status);
    }

    public Integer getActive() {
        return getIntField("Aktywny");
    }

    /** The document number. */
    public String getNumber() {
        return getStringField("NrDok");
    }

    /** Saves the changed row. */
    public void save(SqlConnection conn, boolean close, CardPaymentLog log) throws DocumentException {
        // Binds only the DokId key parameters, and marks the record saved only after execute
        // returns without throwing.
        SqlParam.execute(conn, buildUpdateQuery(true, "Dok", KEYS, new String[0]), buildKeyParams(true, KEYS), "", close);
        markSaved();
        log.log(Level.FINE, "Zapisano dokument dokid = " + getDocId());
    }

    /** Adds the row and answers its DokId. */
    int insert(SqlConnection conn) throws DocumentException {
        // Unlike save, binds all held fields rather than only the keys, and hands execute the
        // connection's identity query so the new id comes back.
        return SqlParam.execute(conn, buildInsertQuery("Dok", NOW, KEYS), buildParams(false), conn.getIdentityQuery(), false);
    }

    /** Writes the columns this record holds into the stored row docId. */
    void update(SqlConnection conn, int docId) throws DocumentException {
        // Setting DokId first makes the key parameters name docId, whatever id the record was
        // built with, so a record made from parameters can overwrite an existing row.
        setIntField("DokId", docId);
        SqlParam.execute(conn, buildUpdateQuery(true, "Dok", KEYS, NOW), buildKeyParams(true, KEYS), "", false);
    }
}
