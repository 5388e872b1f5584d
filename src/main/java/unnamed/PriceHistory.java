/*
 * Stores item notes of a given kind under warehouse 0 and reads them back as ";"-separated parts.
 * loadPrices turns the parts of the former-price note into amounts. Reading passes the caller's
 * close flag through, while save looks the note up without closing and passes close only to the
 * final write.
 */
package unnamed;

import java.util.ArrayList;

/** An item's former prices, kept as a ";"-separated note of kind PriceKinds.kolnotStareCeny for every shop. */
public class PriceHistory {

    /** The prices in the item's note of former prices; empty when it has none. */
    public static Amount[] loadPrices(int itemId, SqlConnection conn, boolean close) throws DocumentException {
        ArrayList<Amount> prices = new ArrayList<Amount>();
        // A part that AmountParser rejects with NumberFormatException is skipped, so the array can
        // be shorter than the note's list of parts.
        for (String part : loadParts(itemId, PriceKinds.kolnotStareCeny.getCode(), conn, close)) {
            try {
                prices.add(AmountParser.parse(part));
            } catch (NumberFormatException ex) {
                // a part that holds no price
            }
        }
        return prices.toArray(new Amount[0]);
    }

    /** The parts of the item's note of this kind; empty when it has none. */
    public static String[] loadParts(int itemId, int kind, SqlConnection conn, boolean close) throws DocumentException {
        ItemNote note = ItemNote.load(conn, itemId, 0, kind, close);
        // Splitting with limit -1 keeps empty parts, so "a;;b;" gives four parts, two of them
        // empty.
        return note == null || note.getText() == null ? new String[0] : note.getText().split(";", -1);
    }

    /** Writes the item's note of this kind. */
    public static void save(int itemId, int kind, String text, SqlConnection conn, boolean close) throws DocumentException {
        // The lookup passes false for close; only the save below passes the caller's close.
        ItemNote note = ItemNote.load(conn, itemId, 0, kind, false);
        // A note found by the lookup is changed in place. Otherwise a new one is built for this
        // item, warehouse 0 and this kind, and stored tells save which of the two cases it has.
        boolean stored = note != null;
        if (!stored) {
            Struct row = new Struct().put("TowId", itemId).put("MagId", 0).put("Rodzaj", kind);
            note = new ItemNote(row);
        }
        note.setText(text);
        note.save(stored, conn, close);
    }
}
