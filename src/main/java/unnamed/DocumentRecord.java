/*
 * Read-only view of one document-list row. DocumentTableModel builds one per database row, and its
 * sorting compares these getters through DocumentComparator.
 */
package unnamed;

/** One row of a document list. */
public interface DocumentRecord {

    Money getDate();

    Money getLastUpdate();

    String getDescription();

    DocumentId getDocId();

    String getNumber();

    int getUpdatedByPcm();

    String getSenderName();

    String getComment();

    int getShopNumber();

    String getStatus();

    String getOperatorName();

    Amount getTotalRetailNetto();

    Amount getTotalRetailBrutto();

    String getExternalDocNumber();

    String getText1();

    String getText2();

    String getText3();

    String getText4();
}
