/*
 * Fills a caller-supplied map with localized column header texts for a product table. Each key is
 * a fixed prefix plus the column's string form, and two-row headers add a "_0" or "_1" row suffix.
 * Texts come from the PrintDataMessages bundle, except the quantity label cached at construction
 * and literal "%" signs. The wb flag picks which of two message keys labels the second row of the
 * price and value columns.
 */
package unnamed;

import java.util.HashMap;

public class DeliveryTableHeaders {

    /**
     * Read once per instance, when the object is built. The other labels are fetched from the
     * bundle again on every putHeaders call.
     */
    private String quantityLabel = PrintDataMessages.getInstance().getString("TDeliveryPrintDataElementsProperties.ilosc");

    /**
     * Only adds or overwrites entries, so keys already in the map for other columns stay
     * untouched. For example, column PRICE yields two keys, the prefix plus the column text with
     * "_0" and with "_1" appended.
     */
    public void putHeaders(HashMap<String, String> headerMap, boolean wb) {
        headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.LP, PrintDataMessages.getInstance().getString("TDeliveryPrintDataElementsProperties.lp"));
        headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.PRODUCTNAME, PrintDataMessages.getInstance().getString("TDeliveryPrintDataElementsProperties.towar"));
        headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.UNITNAME, PrintDataMessages.getInstance().getString("TDeliveryPrintDataElementsProperties.jm"));
        headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.PRODUCTCOUNT, this.quantityLabel);
        headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.PRICE + "_0", PrintDataMessages.getInstance().getString("TDeliveryPrintDataElementsProperties.Cena"));
        // Computed once and reused for both the PRICE and the VALUE second row, so those two
        // always show the same text.
        String bruttoNetto = "";
        if (wb) {
            bruttoNetto = PrintDataMessages.getInstance().getString("TDeliveryPrintDataElementsProperties.brutto");
        } else {
            bruttoNetto = PrintDataMessages.getInstance().getString("TDeliveryPrintDataElementsProperties.netto");
        }
        headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.PRICE + "_1", bruttoNetto);
        headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.VATRATE, PrintDataMessages.getInstance().getString("TInvoiceVATPrintDataElementsProperties.Podatek"));
        // VATRATE gets both an unsuffixed key and a "_1" key, while VATVALUE gets only "_1". A
        // template reading the VATVALUE "_0" key therefore finds nothing written by this method.
        headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.VATRATE + "_1", "%");
        headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.VATVALUE + "_1", PrintDataMessages.getInstance().getString("TInvoiceVATPrintDataElementsProperties.Kwota"));
        headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.VALUE + "_0", PrintDataMessages.getInstance().getString("TDeliveryPrintDataElementsProperties.Wartosc"));
        headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.VALUE + "_1", bruttoNetto);
        // PERCENT and VALUEDISCOUNT share the same first-row text and are told apart only by their
        // second row.
        headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.PERCENT + "_0", PrintDataMessages.getInstance().getString("TDeliveryPrintDataElementsProperties.Rabat"));
        headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.PERCENT + "_1", "%");
        headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.VALUEDISCOUNT + "_0", PrintDataMessages.getInstance().getString("TDeliveryPrintDataElementsProperties.Rabat"));
        headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.VALUEDISCOUNT + "_1", PrintDataMessages.getInstance().getString("TDeliveryPrintDataElementsProperties.Calkowity"));
    }

}
