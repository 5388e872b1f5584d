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
    public static ParamMap d(int docType) {
        return result(0, 0, docType);
    }

    public void a(DocLinks links) {
        this.links = links;
    }

    public void a(Correction correction) {
        this.correction = correction;
    }

    @Override
    public void b() throws DocumentException {
        if (correction != null) {
            throw new DocumentException("Faktura dokid = " + docId + " ma korekte (dokid = " + correction.docId + ") i nie moze byc zmieniona");
        }
        super.b();
    }

    @Override
    public void p() throws DocumentException {
        super.p();
        if (order != null) {
            (links == null ? new DocLinks() : links).write(conn, docId, order.c(), DocLinks.ORDER);
        }
    }

    /** The invoice number. */
    public String r() {
        return params.m("NrDok") || stored == null ? params.g("NrDok") : stored.b();
    }
}
