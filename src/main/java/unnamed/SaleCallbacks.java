package unnamed;

/** What a sale asks of the POS that runs it. */
public interface SaleCallbacks {

    /** 0 when the POS accepts this receipt value, otherwise a refusal code. */
    int checkAmount(Money money);

    /** True when saving a receipt needs a confirmation. */
    boolean isConfirmationRequired();
}
