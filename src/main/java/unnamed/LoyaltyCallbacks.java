package unnamed;

import pl.com.galnolix.pcpos7.application.main.DialogOptions;
import pl.com.galnolix.pcpos7.application.main.Icons;

/**
 * Answers loyalty prompts raised while the receipt is saved, through the given ReceiptDialogs.
 */
class LoyaltyCallbacks implements LoyaltyPrompts {

    ReceiptDialogs dialogs;
    final ReceiptManager receiptManager;

    LoyaltyCallbacks(ReceiptManager receiptManager, ReceiptDialogs dialogs) {
        this.receiptManager = receiptManager;
        this.dialogs = dialogs;
    }

    @Override
    public DialogResult askQuestion(String s, String s1) {
        return dialogs.askYesNo(s, s1);
    }

    @Override
    public void showMessage(String s, String s1) {
        dialogs.showInfo(s, s1);
    }

    /**
     * Every proposed purchase amount partition is accepted without asking.
     */
    @Override
    public boolean acceptPartition(PurchaseAmountPartition purchaseAmountPartition, String messageText) {
        return true;
    }

    @Override
    public InputResult requestInput(String text, int i1, boolean flag, boolean flag1, boolean flag2, boolean flag3) {
        return dialogs.askForInput(text, i1, flag, flag1, flag2, flag3);
    }

    /**
     * The user decides whether to retry the lost connection. The text warns that coupons are not
     * issued if the transaction ends without it.
     */
    @Override
    public DialogResult onConnectionLost() {
        return dialogs.askWithOptions("Brak połączenia z serwisem PC-Loyalty",
                "Brak połączenia z serwisem PC-Loyalty.\n"
                        + "W przypadku zakończenia transakcji bez nawiązania połączenia z PC-Loyalty nie zostaną wyemitowane kupony/bony.\n"
                        + "Czy spróbować nawiązać połączenie? ",
                Icons.QUESTION, DialogOptions.YES_NO,
                "Wróć do edycji paragonu");
    }

}
