/*
 * Extends DocumentBuilder for orders. The constructor may set RodzajDok in the shared parameters.
 * After the base lines are written, writeLines adds a shop link when the order has a target shop
 * that is not yet linked. isCancelled and getLines expose state that the base builder fills.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

/** Builds an order, saved in parts: links it to the shop it is for and keeps the kind of order (RodzajDok). */
public class OrderBuilder extends DocumentBuilder {

    private final Integer shopId;

    /** shopId is the shop (SklepId) named by the document's shop number, or null. */
    public OrderBuilder(int docId, Struct document, ParamMap params, HashMap<Integer, Amount> retailPrices, HashMap<Integer, Amount> itemQuantities, DocumentContext context, Integer shopId, Integer docType) {
        super(docId, document, params, retailPrices, itemQuantities, context, context.getUserId(), false);
        this.shopId = shopId;
        // A null or 0 docType leaves RodzajDok as the parameters had it.
        if (docType != null && docType != 0) {
            params.put("RodzajDok", docType);
        }
    }

    @Override
    public void writeLines() throws DocumentException {
        super.writeLines();
        // Writes a link only when none exists or the existing one names another shop.
        if (shopId != null && (shopLink == null || shopLink.getShopId() != shopId)) {
            ShopLink.write(conn, docId, shopId);
        }
    }

    /** True when stock reserved by lines removed from the order was given back. */
    public boolean isCancelled() {
        return cancelled;
    }

    /** The lines that this part wrote. */
    public ArrayList<ParamMap> getLines() {
        return lines;
    }
}
