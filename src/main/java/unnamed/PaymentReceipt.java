/*
 * Is a plain holder for one payment's fields, with getters and setters that make no checks.
 */
package unnamed;

/** One payment of a self-checkout receipt as the front end sees it. */
public class PaymentReceipt {
    private int formIndex;
    private int itemId;
    /**
     * amount and tendered stay null until they are set; the two ints start at 0.
     */
    private Amount amount;
    private Amount tendered;

    public int getFormIndex() { return formIndex; }
    public void setFormIndex(int formIndex) { this.formIndex = formIndex; }
    public int getItemId() { return itemId; }
    public void setItemId(int itemId) { this.itemId = itemId; }
    public Amount getAmount() { return amount; }
    public void setAmount(Amount amount) { this.amount = amount; }
    public Amount getTendered() { return tendered; }
    public void setTendered(Amount tendered) { this.tendered = tendered; }
}
