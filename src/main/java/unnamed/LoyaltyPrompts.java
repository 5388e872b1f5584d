/*
 * Keeps the sale-saving logic apart from the user interface: whatever implements this decides how
 * each question, message or input request reaches the operator.
 */
package unnamed;

/** The prompts a sale raises while it is saved. */
public interface LoyaltyPrompts {

    DialogResult askQuestion(String title, String text);

    void showMessage(String title, String text);

    boolean acceptPartition(PurchaseAmountPartition partition, String messageText);

    InputResult requestInput(String text, int maxLength, boolean numeric, boolean masked, boolean required,
            boolean scanAllowed);

    /** YES retries the loyalty service, NO goes on without it, CANCEL goes back to the receipt. */
    DialogResult onConnectionLost();
}
