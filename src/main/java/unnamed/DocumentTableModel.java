/*
 * Keeps two parallel lists, the raw rows and the records built from them, so that one index refers
 * to the same document in both.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** The rows of a document list: the database rows and the DocumentRecords read from them, sorted by a named column. */
class DocumentTableModel {

    final List<Struct> rows = new ArrayList<Struct>();
    final List<DocumentRecord> records = new ArrayList<DocumentRecord>();

    /**
     * Each record gets a back reference to this model along with its row.
     */
    DocumentTableModel(List<Struct> data) {
        for (Struct row : data) {
            rows.add(row);
            records.add(new DocumentRecordImpl(this, row));
        }
    }

    /** The id in the column of the row. */
    DocumentId getId(int row, String column) {
        return rows.get(row).getDocumentId(column);
    }

    /** Sorts the rows by the column (DocNumber, ReceiptDate, TotalBrutto...). */
    void sort(String column, boolean ascending) {
        // Sorting permutes a list of indexes once and rebuilds both lists from it, which keeps
        // rows and records aligned; sorting them separately would lose the pairing.
        DocumentComparator comparator = new DocumentComparator(this, column, ascending);
        List<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < rows.size(); i++) {
            order.add(i);
        }
        // List.sort is stable, so rows that compare equal keep their previous relative order.
        order.sort((l, r) -> comparator.compare(records.get(l), records.get(r)));
        List<Struct> sortedRows = new ArrayList<Struct>();
        List<DocumentRecord> sortedRecords = new ArrayList<DocumentRecord>();
        for (int i : order) {
            sortedRows.add(rows.get(i));
            sortedRecords.add(records.get(i));
        }
        // Clearing and refilling keeps the same final list objects, so any holder of those lists
        // sees the new order.
        rows.clear();
        rows.addAll(sortedRows);
        records.clear();
        records.addAll(sortedRecords);
    }
}
