/*
 * Keeps the payment form definitions in a list that package code fills directly.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** The payment forms of the POS, in the order the front end numbers them from 1. */
public class PaymentForms {

    final List<PaymentFormDef> forms = new ArrayList<>();

    public int size() {
        return forms.size();
    }

    /** The form at this position, or with byId the form with this id. */
    public PaymentFormDef get(int index, boolean byId) {
        // By id, the list is scanned and null is returned when no form matches. By position, the
        // index goes straight to List.get, which counts from 0 and throws
        // IndexOutOfBoundsException when the index is out of range.
        if (byId) {
            return forms.stream().filter(f -> f.getId() == index).findFirst().orElse(null);
        }
        return forms.get(index);
    }

    public PaymentKind getType(int index) {
        return forms.get(index).getType();
    }
}
