/*
 * A database record of one note for an item, keyed by item, shop and kind. load reads it through a
 * parameterised query, and save writes it back as either an update or an insert using the same
 * three keys.
 */
package unnamed;

import java.util.ArrayList;

/** A note of an item in one shop (table TowNotatka; MagId 0 for every shop), of one kind. */
public class ItemNote extends DbRecord {

    private static final String[] KEYS = {"TowId", "MagId", "Rodzaj"};

    ItemNote(Struct row) {
        // All three keys are read as ints and then the text is read, and markLoaded runs only
        // after every field is in place.
        for (String key : KEYS) {
            loadIntField(key, row);
        }
        loadStringField("Tekst", row);
        markLoaded();
    }

    /** The note, or null when the item has none of this kind in the shop. */
    public static ItemNote load(SqlConnection conn, int itemId, int shopId, int kind, boolean close) throws DocumentException {
        // The parameters follow the order of the query's placeholders, and a missing row yields
        // null rather than an exception.
        ArrayList<SqlParam> params = ShopRepository.list("TowId", itemId);
        params.add(SqlParam.intParam("MagId", shopId));
        params.add(SqlParam.intParam("Rodzaj", kind));
        Struct row = SqlParam.querySingle(conn, "SELECT * FROM TowNotatka WHERE TowId = :TowId AND MagId = :MagId AND Rodzaj = :Rodzaj", params, null, close);
        return row == null ? null : new ItemNote(row);
    }

    public String getText() {
        return getStringField("Tekst");
    }

    public void setText(String text) {
        setStringField("Tekst", text);
    }

    /** Saves the note: updates the stored one, or with update false adds it. */
    public void save(boolean update, SqlConnection conn, boolean close) throws DocumentException {
        // The key parameters come from the same KEYS list as the load, so both the update and the
        // insert stay tied to TowId, MagId and Rodzaj. markSaved runs only after execute returns
        // without throwing.
        SqlParam.execute(conn, update ? buildUpdateQuery(true, "TowNotatka", KEYS, new String[0]) : buildInsertAllQuery("TowNotatka", new String[0]), buildKeyParams(true, KEYS), "", close);
        markSaved();
    }
}
