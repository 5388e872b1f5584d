/*
 * Builds localized column headers for a product table in a delivery printout. A basic set of
 * columns is always written, and a larger set of price, value, VAT and correction columns only
 * when the extended argument is true. Labels for quantity, original quantity, income, outflow and
 * the correction columns are cached in fields at construction. setColumnValue can replace some of
 * them before putHeaders runs, so the call order decides which text is printed. Most other labels
 * are fetched from PrintDataMessages on each call, and a few are literal strings.
 */
package unnamed;

import java.util.HashMap;

public class ExtendedDeliveryHeaders {

    /**
     * Both quantity labels start from the same message key and differ only after setColumnValue
     * replaces one of them.
     */
    private String quantityLabel = PrintDataMessages.getInstance().getString("TDeliveryPrintDataElementsProperties.ilosc");
    private String originalQuantityLabel = PrintDataMessages.getInstance().getString("TDeliveryPrintDataElementsProperties.ilosc");
    private String originalLabel = PrintDataMessages.getInstance().getString("TDeliveryPrintDataElementsProperties.orginalna");
    /**
     * The netto and brutto correction pairs start from the same first-row key, and setColumnValue
     * overrides each pair independently.
     */
    private String bruttoCorrectionLabel = PrintDataMessages.getInstance().getString("TDeliveryPrintDataElementsProperties.korekta");
    private String bruttoLabel = PrintDataMessages.getInstance().getString("TDeliveryPrintDataElementsProperties.Brutto");
    private String nettoCorrectionLabel = PrintDataMessages.getInstance().getString("TDeliveryPrintDataElementsProperties.korekta");
    private String nettoLabel = PrintDataMessages.getInstance().getString("TDeliveryPrintDataElementsProperties.Netto");
    private String incomeLabel = PrintDataMessages.getInstance().getString("TDeliveryPrintDataElementsProperties.Przychod");
    private String outflowLabel = PrintDataMessages.getInstance().getString("TDeliveryPrintDataElementsProperties.Rozchod");
    boolean extended = false;
    boolean bruttoMode = false;

    public boolean isBruttoMode() {
        return bruttoMode;
    }

    public void setBruttoMode(boolean bruttoMode) {
        this.bruttoMode = bruttoMode;
    }

    public boolean isExtended() {
        return extended;
    }

    public void setExtended(boolean extended) {
        this.extended = extended;
    }

    /**
     * Replaces the cached header labels for one column: value1 is the first row and value2 the
     * second. A null value2 becomes an empty string, so the column prints an empty second row,
     * while value1 is stored as given, null included. PRODUCTCOUNT has a single-row header and
     * ignores value2, and columns not listed are ignored entirely. Example:
     * setColumnValue(NETTOAFTERCORRECTIONVALUE, a, null) makes the next extended putHeaders write
     * a under "_0" and "" under "_1" for both NETTOAFTERCORRECTIONVALUE and
     * PURCHASENETTOAFTERCORRECTIONVALUE.
     */
    public void setColumnValue(ProductColumn column, String value1, String value2) {
        if (value2 == null) {
            value2 = "";
        }
        switch (column) {
            case PRODUCTCOUNT:
                this.quantityLabel = value1;
                break;
            case ORIGINALPRODUCTCOUNT:
                this.originalQuantityLabel = value1;
                this.originalLabel = value2;
                break;
            case BRUTTOAFTERCORRECTIONVALUE:
                this.bruttoCorrectionLabel = value1;
                this.bruttoLabel = value2;
                break;
            case NETTOAFTERCORRECTIONVALUE:
                this.nettoCorrectionLabel = value1;
                this.nettoLabel = value2;
                break;
            default:
                break;
        }
    }

    /**
     * Writes into headerMap, overwriting entries with the same key. extended chooses whether the
     * price, value, VAT and correction columns are added. wb chooses which of two message keys
     * fills the second row of PRICE and VALUE.
     */
    public void putHeaders(HashMap<String, String> headerMap, boolean extended, boolean wb) {
        headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.LP, PrintDataMessages.getInstance().getString("TDeliveryPrintDataElementsProperties.lp"));
        headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.PRODUCTNAME, PrintDataMessages.getInstance().getString("TDeliveryPrintDataElementsProperties.towar"));
        headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.BARCODE, PrintDataMessages.getInstance().getString("TDeliveryPrintDataElementsProperties.kod"));
        headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.UNITNAME, PrintDataMessages.getInstance().getString("TDeliveryPrintDataElementsProperties.jm"));
        // Income and outflow use labels cached at construction, and setColumnValue has no branch
        // that changes them.
        headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.INCOME, this.incomeLabel);
        headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.OUTFLOW, this.outflowLabel);
        headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.PRODUCTCOUNT, this.quantityLabel);
        // ORIGINALPRODUCTCOUNT is written under three keys: "_0", "_1" and unsuffixed. The
        // unsuffixed key repeats the first-row text.
        headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.ORIGINALPRODUCTCOUNT + "_0", this.originalQuantityLabel);
        headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.ORIGINALPRODUCTCOUNT + "_1", this.originalLabel);
        headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.ORIGINALPRODUCTCOUNT, originalQuantityLabel);
        // These three headers are literal text rather than bundle lookups, so they stay the same
        // whatever message bundle is loaded.
        headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.PKWIU, "PKWiU");
        headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.INDEX, "Sww");
        headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.MANUFACTURER_NAME, "Producent");

        // Without extended, only the columns above are written. Keys for the extended columns keep
        // whatever the map already held.
        if (extended) {

            headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.PRICE + "_0", PrintDataMessages.getInstance().getString("TDeliveryPrintDataElementsProperties.Cena"));
            headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.VALUE + "_0", PrintDataMessages.getInstance().getString("TDeliveryPrintDataElementsProperties.Wartosc"));
            // Only PRICE and VALUE follow wb. The other price and value columns below always use
            // their own fixed second-row key.
            if (wb) {
                headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.PRICE + "_1", PrintDataMessages.getInstance().getString("TDeliveryPrintDataElementsProperties.brutto"));
                headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.VALUE + "_1", PrintDataMessages.getInstance().getString("TDeliveryPrintDataElementsProperties.brutto"));
            } else {
                headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.PRICE + "_1", PrintDataMessages.getInstance().getString("TDeliveryPrintDataElementsProperties.netto"));
                headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.VALUE + "_1", PrintDataMessages.getInstance().getString("TDeliveryPrintDataElementsProperties.netto"));
            }
            headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.PRICENETTO + "_0", PrintDataMessages.getInstance().getString("TDeliveryPrintDataElementsProperties.Cena"));
            headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.PRICENETTO + "_1", PrintDataMessages.getInstance().getString("TDeliveryPrintDataElementsProperties.netto"));
            headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.PRICENETTOPURCHASE + "_0", PrintDataMessages.getInstance().getString("TDeliveryPrintDataElementsProperties.Cena"));
            headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.PRICENETTOPURCHASE + "_1", PrintDataMessages.getInstance().getString("TDeliveryPrintDataElementsProperties.netto"));
            headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.PURCHASEBRUTTOVALUE + "_0", PrintDataMessages.getInstance().getString("TDeliveryPrintDataElementsProperties.Wartosc"));
            headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.PURCHASEBRUTTOVALUE + "_1", PrintDataMessages.getInstance().getString("TDeliveryPrintDataElementsProperties.brutto"));
            headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.PURCHASENETTOVALUE + "_0", PrintDataMessages.getInstance().getString("TDeliveryPrintDataElementsProperties.Wartosc"));
            headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.PURCHASENETTOVALUE + "_1", PrintDataMessages.getInstance().getString("TDeliveryPrintDataElementsProperties.netto"));
            // VATRATE is written unsuffixed with a literal "%" under "_1", as in the basic
            // delivery headers. The VAT amount columns below use "_0" and "_1" pairs instead.
            headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.VATRATE, PrintDataMessages.getInstance().getString("TDeliveryPrintDataElementsProperties.Podatek"));
            headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.VATRATE + "_1", "%");
            headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.PURCHASEVATVALUE + "_0", PrintDataMessages.getInstance().getString("TDeliveryPrintDataElementsProperties.Podatek"));
            headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.PURCHASEVATVALUE + "_1", PrintDataMessages.getInstance().getString("TDeliveryPrintDataElementsProperties.kwota"));
            headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.VATVALUE + "_0", PrintDataMessages.getInstance().getString("TDeliveryPrintDataElementsProperties.Podatek"));
            headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.VATVALUE + "_1", PrintDataMessages.getInstance().getString("TDeliveryPrintDataElementsProperties.kwota"));
            headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.RETAILVATVALUE + "_0", PrintDataMessages.getInstance().getString("TDeliveryPrintDataElementsProperties.Podatek"));
            headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.RETAILVATVALUE + "_1", PrintDataMessages.getInstance().getString("TDeliveryPrintDataElementsProperties.kwota"));
            headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.BRUTTOVALUE + "_0", PrintDataMessages.getInstance().getString("TDeliveryPrintDataElementsProperties.Wartosc"));
            headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.BRUTTOVALUE + "_1", PrintDataMessages.getInstance().getString("TDeliveryPrintDataElementsProperties.brutto"));
            headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.NETTOVALUE + "_0", PrintDataMessages.getInstance().getString("TDeliveryPrintDataElementsProperties.Wartosc"));
            headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.NETTOVALUE + "_1", PrintDataMessages.getInstance().getString("TDeliveryPrintDataElementsProperties.netto"));
            headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.PRICEBRUTTO + "_0", PrintDataMessages.getInstance().getString("TDeliveryPrintDataElementsProperties.Cena"));
            headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.PRICEBRUTTO + "_1", PrintDataMessages.getInstance().getString("TDeliveryPrintDataElementsProperties.brutto"));
            // The sales correction headers take the cached label pairs, so they reflect any
            // earlier setColumnValue call for these columns.
            headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.NETTOAFTERCORRECTIONVALUE + "_0", nettoCorrectionLabel);
            headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.NETTOAFTERCORRECTIONVALUE + "_1", nettoLabel);
            headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.BRUTTOAFTERCORRECTIONVALUE + "_0", bruttoCorrectionLabel);
            headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.BRUTTOAFTERCORRECTIONVALUE + "_1", bruttoLabel);
            // The purchase correction headers share the netto and brutto correction labels with
            // the two columns above. One setColumnValue call for NETTOAFTERCORRECTIONVALUE or
            // BRUTTOAFTERCORRECTIONVALUE changes both.
            headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.PURCHASENETTOAFTERCORRECTIONVALUE + "_0", nettoCorrectionLabel);
            headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.PURCHASENETTOAFTERCORRECTIONVALUE + "_1", nettoLabel);
            headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.PURCHASEBRUTTOAFTERCORRECTIONVALUE + "_0", bruttoCorrectionLabel);
            headerMap.put("productTable_abstract_TableHeader_0_col_" + ProductColumn.PURCHASEBRUTTOAFTERCORRECTIONVALUE + "_1", bruttoLabel);
        }

    }
}
