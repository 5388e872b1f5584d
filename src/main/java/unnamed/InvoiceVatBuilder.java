/*
 * Extends the generic document builder with two invoice steps. readLines refuses to continue once
 * a correction is set. writeLines, after writing the base lines, records a link from the invoice
 * to its order.
 */
package unnamed;

import java.util.HashMap;

/** Builds a VAT invoice: a document linked to the order it was issued for. A corrected invoice is not changed. */
public class InvoiceVatBuilder extends DocumentBuilder {

    private final OrderRecord order;
    private DocLinks links;
    private Correction correction;

    public InvoiceVatBuilder(int docId, Struct document, ParamMap params, HashMap<Integer, Amount> retailPrices, HashMap<Integer, Amount> itemQuantities, DocumentContext context, OrderRecord order, Integer userId, boolean newFormat) {
        super(docId, document, params, retailPrices, itemQuantities, context, userId, newFormat);
        this.order = order;
    }

    /** The result of an invoice that was skipped, not saved. */
    public static ParamMap skippedResult(int docType) {
        // Both numeric fields are 0, and only the document type is filled in.
        return result(0, 0, docType);
    }

    public void setLinks(DocLinks links) {
        this.links = links;
    }

    public void setCorrection(Correction correction) {
        this.correction = correction;
    }

    @Override
    public void readLines() throws DocumentException {
        // Set through setCorrection beforehand; any correction stops the lines from being read, so
        // the invoice cannot be rebuilt.
        if (correction != null) {
            throw new DocumentException("Faktura dokid = " + docId + " ma korekte (dokid = " + correction.docId + ") i nie moze byc zmieniona");
        }
        super.readLines();
    }

    @Override
    public void writeLines() throws DocumentException {
        super.writeLines();
        // Linking needs the invoice's docId, so it runs after the base writeLines; without
        // setLinks, a fresh DocLinks is used.
        if (order != null) {
            (links == null ? new DocLinks() : links).write(conn, docId, order.getDocId(), DocLinks.ORDER);
        }
    }

    /** The invoice number. */
    public String getNumber() {
        // A number given in params wins. When params has none, a stored invoice keeps its stored
        // number, and a new one falls back to whatever params holds.
        return params.hasValue("NrDok") || stored == null ? params.getString("NrDok") : stored.getNumber();
    }
}
