/*
 * Passes everything to DocumentBuilder with the context's user id, and only afterwards may it copy
 * NowyNumerDokumentu into NrDok, so the super constructor still sees the earlier NrDok.
 */
package unnamed;

import java.util.HashMap;

/** Builds a document for a target shop; with defaultNumber it takes the new number NowyNumerDokumentu. */
public class SaleBuilder extends DocumentBuilder {

    public SaleBuilder(int docId, Struct document, ParamMap params, HashMap<Integer, Amount> retailPrices, HashMap<Integer, Amount> itemQuantities, DocumentContext context, boolean defaultNumber) {
        super(docId, document, params, retailPrices, itemQuantities, context, context.getUserId(), false);
        if (defaultNumber && params.hasValue("NowyNumerDokumentu")) {
            params.put("NrDok", params.getString("NowyNumerDokumentu"));
        }
    }
}
