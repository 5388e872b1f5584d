/*
 * Plain data holder: all six fields are package-visible and mutable, and the constructor sets them
 * without any checks.
 */
package unnamed;

import java.util.UUID;

/**
 * A context line that matches a rule item. lineNumber is the line's index in the context.
 */
class SaleLine2
{
    String productCode;
    int lineNumber;
    Amount quantity;
    Amount price;
    UUID uuid;
    boolean gift;

    SaleLine2(String productCode, int lineNumber, Amount quantity, Amount price, UUID uuid, boolean gift)
    {
        this.productCode = productCode;
        this.lineNumber = lineNumber;
        this.quantity = quantity;
        this.price = price;
        this.uuid = uuid;
        this.gift = gift;
    }
}
