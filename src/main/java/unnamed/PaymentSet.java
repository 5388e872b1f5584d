/*
 * Sums the committed payments of its currencies into a cached total, which getAmountDue subtracts
 * from the sale's total. The cache changes only when recalculate runs.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The payments of a sale by currency; the self-checkout pays in one, the default (id 1). The
 * amount due is the sale's total less what is paid, negative when it is overpaid.
 */
public class PaymentSet {

    private final SaleDocument sale;
    final List<Currency> currencies = new ArrayList<>();
    private Amount paid = AmountParser.ZERO;

    PaymentSet(SaleDocument sale, PaymentForms forms) {
        this.sale = sale;
        // The set always starts with the default currency, id 1, built with this set and the POS
        // forms.
        currencies.add(new Currency(1, true, this, forms));
    }

    public int getCurrencyCount() {
        return currencies.size();
    }

    public Currency getCurrency(int index) {
        return currencies.get(index);
    }

    public Amount getAmountDue() {
        // Uses the total from the last recalculate; for example, a sale of 100 with 120 paid gives
        // -20.
        return sale.getTotalValue().subtract(paid);
    }

    public void recalculate() {
        Amount sum = AmountParser.ZERO;
        for (Currency currency : currencies) {
            sum = sum.add(currency.getPaid());
        }
        paid = sum;
    }
}
