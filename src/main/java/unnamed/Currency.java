/*
 * Holds the payment forms for one currency and its running totals. recalculate rebuilds paid from
 * the forms and then asks the owning set to recalculate; change is set from outside.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** The payments of a sale in one currency: a form for each payment form of the POS, and the change given. */
public class Currency {

    private final int id;
    private final boolean defaultCurrency;
    private final PaymentSet set;
    final List<PaymentForm> forms = new ArrayList<>();
    private Amount change = AmountParser.ZERO;
    private Amount paid = AmountParser.ZERO;

    Currency(int id, boolean defaultCurrency, PaymentSet set, PaymentForms definitions) {
        this.id = id;
        this.defaultCurrency = defaultCurrency;
        this.set = set;
        // One form per definition, in the definitions' order, so form indexes follow that order;
        // each form gets this currency as its owner.
        for (PaymentFormDef definition : definitions.forms) {
            forms.add(new PaymentForm(definition, this));
        }
    }

    int getId() {
        return id;
    }

    public boolean isDefault() {
        return defaultCurrency;
    }

    public int getPaymentFormCount() {
        return forms.size();
    }

    public PaymentForm getPaymentForm(int index) {
        return forms.get(index);
    }

    public void setChange(Amount change) {
        this.change = change;
    }

    Amount getChange() {
        return change;
    }

    Amount getPaid() {
        return paid;
    }

    /** Sums the committed amounts of the forms, then the whole set. */
    public void recalculate() {
        // Only committed amounts count, so uncommitted edits on a form are left out of paid. The
        // set recalculates after paid is updated, so it sees the new sum.
        Amount sum = AmountParser.ZERO;
        for (PaymentForm form : forms) {
            sum = sum.add(form.getCommitted());
        }
        paid = sum;
        set.recalculate();
    }
}
