/*
 * Reads one row of table Towar by TowId into a record, exposes its values and writes changes back.
 * load runs a single-row query and hands the row to the private constructor, which copies the
 * listed columns and marks the record loaded. Setters change the held fields; save then turns them
 * into an UPDATE keyed on TowId or, with update false, an INSERT of all fields, and marks the
 * record saved.
 */
package unnamed;

/** One item (table Towar) with its VAT rate and prices. */
public class ItemRepository extends DbRecord {

    /**
     * Key column for the UPDATE built in save and for the key parameters bound in both of its
     * branches.
     */
    private static final String[] KEYS = {"TowId"};

    private ItemRepository(Struct row) {
        loadIntField("TowId", row);
        loadStringField("Nazwa", row);
        loadAmountField("Stawka", row);
        loadAmountField("CenaZak", row);
        loadAmountField("CenaEw", row);
        loadAmountField("CenaDet", row);
        loadStringField("Indeks1", row);
        loadIntField("Centralny", row);
        markLoaded();
    }

    /** The item, or null when there is none of this id; the item is read whole whatever withDetails says. */
    public static ItemRepository load(SqlConnection conn, int itemId, boolean withDetails, boolean close) throws DocumentException {
        Struct row = SqlParam.querySingle(conn, "SELECT * FROM Towar WHERE TowId = :TowId", ShopRepository.list("TowId", itemId), null, close);
        // No row gives null rather than an exception; close is passed straight through to the
        // query.
        return row == null ? null : new ItemRepository(row);
    }

    public int getId() {
        return getIntField("TowId");
    }

    public String getName() {
        return getStringField("Nazwa");
    }

    /** VAT rate in percent. */
    public Amount getVatRate() {
        return getAmountField("Stawka");
    }

    /** Stock (evidence) purchase price netto. */
    public Amount getStockPurchasePrice() {
        return getAmountField("CenaEw");
    }

    /** Last purchase price netto. */
    public Amount getLastPurchasePrice() {
        return getAmountField("CenaZak");
    }

    /** Central index; empty for an item of this shop alone. */
    public String getCentralIndex() {
        return getStringField("Indeks1");
    }

    /** 1 for an item managed by the central. */
    public int getCentral() {
        Integer central = getIntField("Centralny");
        // A missing or NULL Centralny reads as 0, so callers always get a plain int.
        return central == null ? 0 : central;
    }

    /** Sets the stock purchase price netto. */
    public void setStockPurchasePrice(Amount price) {
        setAmountField("CenaEw", price);
    }

    /** Sets the retail price; null (no new price) keeps the stored one. */
    public void setRetailPrice(Amount price) {
        if (price != null) {
            setAmountField("CenaDet", price);
        }
    }

    /** Saves the item: updates it, or with update false adds it. */
    public void save(boolean update, SqlConnection conn, boolean close) throws DocumentException {
        // Both branches bind the TowId key parameters; new String[0] passes no extra columns to
        // either query builder.
        SqlParam.execute(conn, update ? buildUpdateQuery(true, "Towar", KEYS, new String[0]) : buildInsertAllQuery("Towar", new String[0]), buildKeyParams(true, KEYS), "", close);
        markSaved();
    }
}
