package unnamed;

import java.util.UUID;

/**
 * remainingAmount grows from zero to unitPrice as the line is consumed. appliedAmount is the part
 * handed out as a gift.
 */
class DiscountItem2
{
    int lineNumber = 0;
    String productCode = "";
    Amount unitPrice = AmountParser.ZERO;
    Amount remainingAmount = AmountParser.ZERO;
    Amount appliedAmount = AmountParser.ZERO;
    Amount totalValue = AmountParser.ZERO;
    UUID uuid;

    public DiscountItem2(String productCode, int lineNumber, Amount unitPrice, Amount totalValue, UUID uuid)
    {
        this.productCode = productCode;
        this.lineNumber = lineNumber;
        this.unitPrice = unitPrice;
        this.totalValue = totalValue;
        this.uuid = uuid;
    }

    public DiscountItem2()
    {
    }

    /**
     * The copy keeps the line it comes from and starts with zero remaining and applied amounts.
     * Callers then set remainingAmount to the portion they took.
     */
    public DiscountItem2 copy()
    {
        DiscountItem2 copy = new DiscountItem2();
        copy.lineNumber = this.lineNumber;
        copy.uuid = this.uuid;
        copy.productCode = new String(this.productCode);
        copy.unitPrice = AmountParser.copy(this.unitPrice);
        copy.remainingAmount = AmountParser.ZERO;
        copy.appliedAmount = AmountParser.ZERO;
        copy.totalValue = AmountParser.copy(this.totalValue);
        return copy;
    }
}
