/*
 * Adds nothing to DocumentBuilder: passes every argument through, with the context's user id and
 * false as the last two constructor arguments.
 */
package unnamed;

import java.util.HashMap;

/** Builds a document saved in parts at price level 5. */
public class Level5DocumentBuilder extends DocumentBuilder {

    public Level5DocumentBuilder(int docId, Struct document, ParamMap params, HashMap<Integer, Amount> retailPrices, HashMap<Integer, Amount> itemQuantities, DocumentContext context) {
        super(docId, document, params, retailPrices, itemQuantities, context, context.getUserId(), false);
    }
}
