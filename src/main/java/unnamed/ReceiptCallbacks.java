/*
 * Answers a sale's amount check and confirmation-required question by passing each call straight
 * to the POS controller from ApplicationContext.
 */
package unnamed;

import unnamed.ApplicationContext;

class ReceiptCallbacks implements SaleCallbacks {

    final ReceiptManager receiptManager;

    ReceiptCallbacks(ReceiptManager receiptManager) {
        this.receiptManager = receiptManager;
    }

    @Override
    public int checkAmount(Money money) {
        return ApplicationContext.getPosController()
                .checkAmount(money);
    }

    @Override
    public boolean isConfirmationRequired() {
        return ApplicationContext.getPosController()
                .isConfirmationRequired();
    }

}
