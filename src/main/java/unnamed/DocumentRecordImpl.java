/*
 * Holds one row of a document list, built from a Struct record. The constructor copies the
 * always-read fields, copies each optional field only when the record has it, and otherwise leaves
 * a default. The getters return those values, and the four text getters delegate to a TextFields
 * holder. DocumentComparator sorts on the Money-typed date and last update and on the Amount
 * totals.
 */
package unnamed;

import pl.com.galnolix.pos72db.DocumentStatusNames;

class DocumentRecordImpl implements DocumentRecord {

    @Override
    public Money getDate() {
        return this.date;
    }

    /**
     * Null when the source record had no LastUpdate field; DocumentComparator sorts such rows
     * first.
     */
    @Override
    public Money getLastUpdate() {
        return this.lastUpdate;
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    @Override
    public DocumentId getDocId() {
        return this.docId;
    }

    @Override
    public String getNumber() {
        return this.number;
    }

    /**
     * 0 when the record had no UpdatedByPcm field. DocumentComparator maps 0, 1 and 2 to display
     * texts.
     */
    @Override
    public int getUpdatedByPcm() {
        return this.updatedByPcm;
    }

    @Override
    public String getSenderName() {
        return this.senderName;
    }

    @Override
    public String getComment() {
        return this.comment;
    }

    @Override
    public int getShopNumber() {
        return this.shopNumber;
    }

    /**
     * Null unless the source record had both Type and Status.
     */
    @Override
    public String getStatus() {
        return this.status;
    }

    @Override
    public String getOperatorName() {
        return this.operatorName;
    }

    @Override
    public Amount getTotalRetailNetto() {
        return this.totalRetailNetto;
    }

    @Override
    public Amount getTotalRetailBrutto() {
        return this.totalRetailBrutto;
    }

    @Override
    public String getExternalDocNumber() {
        return this.externalDocNumber;
    }

    /**
     * The four text getters read from the TextFields holder, which the constructor fills one field
     * at a time.
     */
    @Override
    public String getText1() {
        return this.texts.getText1();
    }

    @Override
    public String getText2() {
        return this.texts.getText2();
    }

    @Override
    public String getText3() {
        return this.texts.getText3();
    }

    @Override
    public String getText4() {
        return this.texts.getText4();
    }

    private Money date;
    private Money lastUpdate;
    private String description;
    private DocumentId docId;
    private String type;
    private String senderName;
    private String status;
    private String number;
    private String externalDocNumber;
    private int updatedByPcm;
    private int shopNumber;
    /**
     * Both totals start at AmountParser.DEFAULT_VALUE, so a record without totals holds that value
     * instead of null.
     */
    private Amount totalRetailNetto = AmountParser.DEFAULT_VALUE;
    private Amount totalRetailBrutto = AmountParser.DEFAULT_VALUE;
    private String comment = null;
    private String operatorName = null;
    private TextFields texts = new TextFields();
    final DocumentTableModel owner;

    /**
     * Date, Description, DocId, Type, SenderName and Number are read without a hasField check, so
     * the Struct is expected to carry them. Every other field is optional and keeps its default
     * when absent: 0 for the ints, null for the strings and lastUpdate.
     */
    DocumentRecordImpl(DocumentTableModel owner, Struct data) {
        this.owner = owner;
        this.date = Clock.fromDate(data.getDate("Date"));
        this.description = data.getString("Description");
        this.docId = data.getDocumentId("DocId");
        this.type = data.getString("Type");
        this.senderName = data.getString("SenderName");
        this.number = data.getString("Number");
        if (data.hasField("UpdatedByPcm")) {
            this.updatedByPcm = data.getInt("UpdatedByPcm");
        }
        if (data.hasField("LastUpdate")) {
            this.lastUpdate = Clock.fromDate(data.getDate("LastUpdate"));
        }
        if (data.hasField("Comment")) {
            this.comment = data.getString("Comment");
        }
        if (data.hasField("ShopNumber")) {
            this.shopNumber = data.getInt("ShopNumber");
        }
        // The status name needs both the document type and the numeric status. Type is stored as a
        // string and parsed here with Integer.parseInt, which throws NumberFormatException if it
        // is not a decimal integer.
        if (data.hasField("Type") && data.hasField("Status")) {
            this.status = DocumentStatusNames.getStatusName(Integer.parseInt(data.getString("Type")), data.getInt("Status"));
        }
        if (data.hasField("ExternalDocNumber")) {
            this.externalDocNumber = data.getString("ExternalDocNumber");
        }
        if (data.hasField("TotalRetailNetto")) {
            this.totalRetailNetto = AmountParser.fromDecimal(data.getDecimal("TotalRetailNetto"));
        }
        if (data.hasField("TotalRetailBrutto")) {
            this.totalRetailBrutto = AmountParser.fromDecimal(data.getDecimal("TotalRetailBrutto"));
        }
        if (data.hasField("OperatorName")) {
            this.operatorName = data.getString("OperatorName");
        }
        if (data.hasField("Text1")) {
            this.texts.setText1(data.getString("Text1"));
        }
        if (data.hasField("Text2")) {
            this.texts.setText2(data.getString("Text2"));
        }
        if (data.hasField("Text3")) {
            this.texts.setText3(data.getString("Text3"));
        }
        if (data.hasField("Text4")) {
            this.texts.setText4(data.getString("Text4"));
        }
    }

}
