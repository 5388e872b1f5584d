/*
 * Orders document records by one column chosen by name, ignoring case, and negates the result for
 * descending order. Text and date-like columns sort null first, and amount columns use compareWith
 * directly. The "Additional" column compares the localized text that each record's update code
 * maps to. The raw compare entry point casts both arguments to DocumentRecord, so it must only be
 * given such records.
 */
package unnamed;

import java.util.Comparator;

class DocumentComparator implements Comparator {

    /**
     * Matched case-insensitively. A name not handled below leaves every pair equal, so a stable
     * sort keeps the input order.
     */
    final String sortColumn;
    final boolean ascending;
    /** Rows without the value (null) sort first. */
    private static final Comparator<String> TEXT = Comparator.nullsFirst(Comparator.naturalOrder());
    /**
     * Same null-first rule as TEXT, applied to the values of getDate and getLastUpdate and
     * compared with compareWith.
     */
    private static final Comparator<Money> DATE = Comparator.nullsFirst(Money::compareWith);
    final DocumentTableModel owner;

    DocumentComparator(DocumentTableModel owner, String sortColumn, boolean ascending) {
        this.owner = owner;
        this.sortColumn = sortColumn;
        this.ascending = ascending;
    }

    /**
     * Each branch sets returnCode to a negative, zero or positive result. The sign flip at the end
     * applies to every column alike.
     */
    public int compareDocuments(DocumentRecord lhs, DocumentRecord rhs) {
        int returnCode = 0;
        if (sortColumn.equalsIgnoreCase("DocNumber")) {
            returnCode = TEXT.compare(lhs.getNumber(), rhs.getNumber());
        } else if (sortColumn.equalsIgnoreCase("ReceiptDate")) {
            returnCode = DATE.compare(lhs.getDate(), rhs.getDate());
        } else if (sortColumn.equalsIgnoreCase("LastUpdate")) {
            returnCode = DATE.compare(lhs.getLastUpdate(), rhs.getLastUpdate());
        } else if (sortColumn.equalsIgnoreCase("Comment")) {
            returnCode = TEXT.compare(lhs.getComment(), rhs.getComment());
        } else if (sortColumn.equalsIgnoreCase("OperatorName")) {
            returnCode = TEXT.compare(lhs.getOperatorName(), rhs.getOperatorName());
        } else if (sortColumn.equalsIgnoreCase("CustomerName")) {
            returnCode = TEXT.compare(lhs.getSenderName(), rhs.getSenderName());
        } else if (sortColumn.equalsIgnoreCase("Additional")) {
            // Codes 0, 1 and 2 map to an empty string or one of two localized texts. Any other
            // code also stays empty, so it ties with code 0. Rows sort by the texts' natural
            // order, which depends on the active bundle's strings rather than on the numeric
            // codes.
            String left = "";
            String right = "";
            switch (lhs.getUpdatedByPcm()) {
                case 0:
                    left = "";
                    break;
                case 1:
                    left = Messages.getInstance().getString("TEdiPendingDocumentData.Nowa_zmiana_w_PC_Market");
                    break;
                case 2:
                    left = Messages.getInstance().getString("TEdiPendingDocumentData.Zmieniony_w_PC_Market");
                    break;
                default:
                    break;
            }
            switch (rhs.getUpdatedByPcm()) {
                case 0:
                    right = "";
                    break;
                case 1:
                    right = Messages.getInstance().getString("TEdiPendingDocumentData.Nowa_zmiana_w_PC_Market");
                    break;
                case 2:
                    right = Messages.getInstance().getString("TEdiPendingDocumentData.Zmieniony_w_PC_Market");
                    break;
                default:
                    break;
            }
            returnCode = left.compareTo(right);

        } else if (sortColumn.equalsIgnoreCase("ShopNumber")) {
            // Integer.compare gives the sign directly, without subtracting the shop numbers.
            returnCode = Integer.compare(lhs.getShopNumber(), rhs.getShopNumber());
        } else if (sortColumn.equalsIgnoreCase("TotalNetto")) {
            // There is no null guard here, unlike the text and date columns. The record
            // constructor starts these totals at AmountParser.DEFAULT_VALUE when the source lacks
            // them.
            returnCode = lhs.getTotalRetailNetto().compareWith(rhs.getTotalRetailNetto());
        } else if (sortColumn.equalsIgnoreCase("TotalBrutto")) {
            returnCode = lhs.getTotalRetailBrutto().compareWith(rhs.getTotalRetailBrutto());
        } else if (sortColumn.equalsIgnoreCase("TotalVat")) {
            // VAT = brutto - netto
            returnCode = lhs.getTotalRetailBrutto().subtract(lhs.getTotalRetailNetto())
                    .compareWith(rhs.getTotalRetailBrutto().subtract(rhs.getTotalRetailNetto()));
        }
        // Descending order negates the ascending result, so equal pairs stay 0 in both directions.
        if (ascending) {
            return returnCode;
        } else {
            return returnCode * -1;
        }
    }

    @Override
    public int compare(Object a, Object b) {
        // Bridge for the raw Comparator interface. A non-DocumentRecord argument fails with
        // ClassCastException.
        return compareDocuments((DocumentRecord) a, (DocumentRecord) b);
    }

}
