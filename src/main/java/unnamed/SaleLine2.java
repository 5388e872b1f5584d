package unnamed;

import java.util.UUID;

/**
 * A context line that matches a rule item. As in DiscountItem2, unitPrice holds the line's
 * quantity and totalValue its unit price; lineNumber is the line's index in the context.
 */
class SaleLine2
{
    String productCode;
    int lineNumber;
    Amount unitPrice;
    Amount totalValue;
    UUID uuid;
    boolean gift;

    SaleLine2(String productCode, int lineNumber, Amount unitPrice, Amount totalValue, UUID uuid, boolean gift)
    {
        this.productCode = productCode;
        this.lineNumber = lineNumber;
        this.unitPrice = unitPrice;
        this.totalValue = totalValue;
        this.uuid = uuid;
        this.gift = gift;
    }
}
