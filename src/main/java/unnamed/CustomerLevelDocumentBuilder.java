/*
 * Passes everything on to DocumentBuilder, adding the context's user id and false as the last
 * argument.
 */
package unnamed;

import java.util.HashMap;

/** Builds a document saved in parts at the customer's price level (5 or 6). */
public class CustomerLevelDocumentBuilder extends DocumentBuilder {

    public CustomerLevelDocumentBuilder(int docId, Struct document, ParamMap params, HashMap<Integer, Amount> retailPrices, HashMap<Integer, Amount> itemQuantities, DocumentContext context) {
        super(docId, document, params, retailPrices, itemQuantities, context, context.getUserId(), false);
    }
}
