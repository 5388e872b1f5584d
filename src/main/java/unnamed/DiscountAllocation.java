package unnamed;

/**
 * Spreads one source item's amount over the parts it is split into. total is what those parts
 * must add up to.
 */
class DiscountAllocation {

    Amount unitRate = AmountParser.ZERO;
    Amount limit = AmountParser.ZERO;
    Amount total = AmountParser.ZERO;

    Amount usedValue = AmountParser.ZERO;
    Amount distributedValue = AmountParser.ZERO;

    public DiscountAllocation(Amount unitRate, Amount limit, Amount total) {
        this.unitRate = unitRate;
        this.limit = limit;
        this.total = total;
    }

    /**
     * Each part gets value × unitRate, except the part that exactly uses up the limit, which gets
     * total minus what was already handed out and so absorbs any leftover.
     */
    public Amount allocate(Amount value) {

        Amount share = null;

        if (getRemaining().compareTo(value) == 0) {
            share = total.subtract(distributedValue);
        } else {
            share = value.multiply(this.unitRate);
        }

        distributedValue = distributedValue.add(share);
        usedValue = usedValue.add(value);
        return share;
    }

    /**
     * Zwraca pozostałą kwotę do wykorzystania w ramach pozycji promocyjnej
     *
     * @return Pozostała do wykorzystania kwota.
     */
    private Amount getRemaining() {
        return limit.subtract(usedValue);
    }
}
