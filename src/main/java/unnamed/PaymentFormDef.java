/*
 * Holds one payment form's values, fixed when it is constructed.
 */
package unnamed;

/** A payment form the POS offers: its id, name and kind, the service behind it, and whether it gives change. */
public class PaymentFormDef {

    private final int id;
    private final String name;
    private final PaymentKind type;
    private final String serviceName;
    private final boolean changeAllowed;

    PaymentFormDef(int id, String name, PaymentKind type, String serviceName, boolean changeAllowed) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.serviceName = serviceName;
        this.changeAllowed = changeAllowed;
    }

    /**
     * PaymentForms.get compares this id when it looks up a form by id.
     */
    int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public PaymentKind getType() {
        return type;
    }

    /** The coupon service of a coupon form. */
    public String getServiceName() {
        return serviceName;
    }

    /** The card-payment service of a card form. */
    public String getCardServiceName() {
        // Returns the same field as getServiceName; a form has one service name whatever its kind,
        // and these are two names for reading it.
        return serviceName;
    }

    public boolean isChangeAllowed() {
        return changeAllowed;
    }
}
