/*
 * Answers the loyalty service's prompts by passing questions, messages and input requests to
 * ReceiptDialogs. Every purchase amount partition is approved without asking. A lost connection
 * raises a retry question.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.DialogOptions;
import pl.com.galnolix.pcpos7.application.main.Icons;

class LoyaltyCallbacks implements LoyaltyPrompts {

    ReceiptDialogs dialogs;
    final ReceiptManager receiptManager;

    LoyaltyCallbacks(ReceiptManager receiptManager, ReceiptDialogs dialogs) {
        this.receiptManager = receiptManager;
        this.dialogs = dialogs;
    }

    @Override
    public DialogResult askQuestion(String title, String text) {
        return dialogs.askYesNo(title, text);
    }

    @Override
    public void showMessage(String title, String text) {
        dialogs.showInfo(title, text);
    }

    @Override
    public boolean acceptPartition(PurchaseAmountPartition purchaseAmountPartition, String messageText) {
        return true;
    }

    @Override
    public InputResult requestInput(String text, int maxLength, boolean numeric, boolean masked, boolean required, boolean scanAllowed) {
        return dialogs.askForInput(text, maxLength, numeric, masked, required, scanAllowed);
    }

    /**
     * Asks whether to retry the connection, with yes and no plus a third option to go back to
     * editing the receipt. The message warns that coupons are not issued if the transaction ends
     * without the connection.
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
