package unnamed;

/**
 * Spreads one source item's amount over the parts it is split into. rate is the total those parts
 * must add up to.
 */
class DiscountAllocation {

    Amount allocate = AmountParser.ZERO;
    Amount limit = AmountParser.ZERO;
    Amount rate = AmountParser.ZERO;

    Amount usedValue = AmountParser.ZERO;
    Amount distributedValue = AmountParser.ZERO;

    public DiscountAllocation(Amount allocate, Amount limit, Amount rate) {
        this.allocate = allocate;
        this.limit = limit;
        this.rate = rate;
    }

    /**
     * Each part gets value × allocate, except the part that exactly uses up the limit, which gets
     * rate minus what was already handed out and so absorbs any leftover.
     */
    public Amount allocate(Amount value) {

        Amount allocate = null;

        if (getRemaining().compareTo(value) == 0) {
            allocate = rate.subtract(distributedValue);
        } else {
            allocate = value.multiply(this.allocate);
        }

        distributedValue = distributedValue.add(allocate);
        usedValue = usedValue.add(value);
        return allocate;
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
