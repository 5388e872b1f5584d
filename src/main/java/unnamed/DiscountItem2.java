package unnamed;

import java.util.UUID;

/**
 * usedAmount grows from zero to quantity as the line is consumed. appliedAmount is the part
 * handed out as a gift.
 */
class DiscountItem2
{
    int lineNumber = 0;
    String productCode = "";
    Amount quantity = AmountParser.ZERO;
    Amount usedAmount = AmountParser.ZERO;
    Amount appliedAmount = AmountParser.ZERO;
    Amount price = AmountParser.ZERO;
    UUID uuid;

    public DiscountItem2(String productCode, int lineNumber, Amount quantity, Amount price, UUID uuid)
    {
        this.productCode = productCode;
        this.lineNumber = lineNumber;
        this.quantity = quantity;
        this.price = price;
        this.uuid = uuid;
    }

    public DiscountItem2()
    {
    }

    /**
     * The copy keeps the line it comes from and starts with zero used and applied amounts.
     * Callers then set usedAmount to the portion they took.
     */
    public DiscountItem2 copy()
    {
        DiscountItem2 copy = new DiscountItem2();
        copy.lineNumber = this.lineNumber;
        copy.uuid = this.uuid;
        copy.productCode = new String(this.productCode);
        copy.quantity = AmountParser.copy(this.quantity);
        copy.usedAmount = AmountParser.ZERO;
        copy.appliedAmount = AmountParser.ZERO;
        copy.price = AmountParser.copy(this.price);
        return copy;
    }
}
