/*
 * Checks the header maps that DeliveryTableHeaders and ExtendedDeliveryHeaders write for a
 * delivery print. Each key is KEY followed by a column name and an optional _0 or _1 suffix. The
 * boolean arguments pick the netto or brutto texts, and the extended form also leaves some columns
 * out. A map is reused between calls to show that a later call overwrites headers written earlier.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

/** Column headers of a delivery print, with the shipped Polish texts. */
class DeliveryHeadersTest {

    /**
     * The prefix shared by every header key; a column name, and for some columns the suffix _0 or
     * _1, is appended to it.
     */
    static final String KEY = "productTable_abstract_TableHeader_0_col_";

    @Test
    void plainHeadersFollowNettoOrBrutto() {
        HashMap<String, String> map = new HashMap<>();
        new DeliveryTableHeaders().putHeaders(map, true);
        assertEquals("Ilość", map.get(KEY + "PRODUCTCOUNT"));
        assertEquals("brutto", map.get(KEY + "PRICE_1"));
        assertEquals("Kwota", map.get(KEY + "VATVALUE_1"));
        assertEquals("Całkowity", map.get(KEY + "VALUEDISCOUNT_1"));
        // The map is reused: the second call writes VALUE_1 with the netto text.
        new DeliveryTableHeaders().putHeaders(map, false);
        assertEquals("netto", map.get(KEY + "VALUE_1"));
    }

    @Test
    void extendedHeadersAndRelabelledColumns() {
        ExtendedDeliveryHeaders headers = new ExtendedDeliveryHeaders();
        HashMap<String, String> basic = new HashMap<>();
        headers.putHeaders(basic, false, true);
        assertEquals("Przychód", basic.get(KEY + "INCOME"));
        assertEquals("oryginalna", basic.get(KEY + "ORIGINALPRODUCTCOUNT_1"));
        // With these flags, PRICE_0 is not written at all.
        assertFalse(basic.containsKey(KEY + "PRICE_0"));

        HashMap<String, String> map = new HashMap<>();
        headers.putHeaders(map, true, false);
        assertEquals("netto", map.get(KEY + "PRICE_1"));
        assertEquals("brutto", map.get(KEY + "PRICEBRUTTO_1"));
        assertEquals("Wartość", map.get(KEY + "VALUE_0"));
        // The shipped texts differ only in case here: PRICE_1 gives lower-case netto, while
        // NETTOAFTERCORRECTIONVALUE_1 gives capitalised Netto.
        assertEquals("Netto", map.get(KEY + "NETTOAFTERCORRECTIONVALUE_1"));
        headers.putHeaders(map, true, true);
        assertEquals("brutto", map.get(KEY + "VALUE_1"));

        // Relabelling NETTOAFTERCORRECTIONVALUE puts its text under the
        // PURCHASENETTOAFTERCORRECTIONVALUE_0 key and leaves its own _1 key empty, as the asserts
        // below show.
        headers.setColumnValue(ProductColumn.NETTOAFTERCORRECTIONVALUE, "Po korekcie", null);
        // The third argument does not show in the PRODUCTCOUNT header; only the label is checked.
        headers.setColumnValue(ProductColumn.PRODUCTCOUNT, "Sztuk", "x");
        headers.putHeaders(map, true, true);
        assertEquals("Po korekcie", map.get(KEY + "PURCHASENETTOAFTERCORRECTIONVALUE_0"));
        assertEquals("", map.get(KEY + "NETTOAFTERCORRECTIONVALUE_1"));
        assertEquals("Sztuk", map.get(KEY + "PRODUCTCOUNT"));
    }
}
