/*
 * Keeps the amount being edited apart from the committed amount; both start at zero. Only commit
 * copies the edited amount over and asks the currency to recalculate.
 */
package unnamed;

/**
 * A payment form of one currency on a sale. setAmount changes the amount being paid; commit makes
 * it count towards the sale's payments.
 */
public class PaymentForm {

    private final PaymentFormDef definition;
    private final Currency currency;
    private Amount amount = AmountParser.ZERO;
    private Amount committed = AmountParser.ZERO;

    PaymentForm(PaymentFormDef definition, Currency currency) {
        this.definition = definition;
        this.currency = currency;
    }

    public PaymentFormDef getDefinition() {
        return definition;
    }

    public Amount getAmount() {
        return amount;
    }

    public void setAmount(Amount amount) {
        this.amount = amount;
    }

    public void commit() {
        // committed is updated before recalculate is called, so anything recalculate reads through
        // getCommitted already sees the new amount.
        committed = amount;
        currency.recalculate();
    }

    Amount getCommitted() {
        return committed;
    }
}
