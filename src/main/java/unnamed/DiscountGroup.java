/*
 * Holds one discount group: its value or rate type, the items it covers, an optional name and
 * threshold, and an amount that is only set through setAmount. getItems returns the live list,
 * which the calculator edits in place. Each constructor sets the type and items, leaving the other
 * fields at their defaults.
 */
package unnamed;

import java.util.ArrayList;

public class DiscountGroup {

    private Amount amount = AmountParser.ZERO;
    private ValueHolder type = null;
    private String name = "";
    private ArrayList<DiscountItem> items = new ArrayList<DiscountItem>();

    private Amount threshold = AmountParser.ZERO;

    public DiscountGroup(ValueHolder type, ArrayList<DiscountItem> items) {
        this.type = type;
        this.items = items;
    }

    public DiscountGroup(ValueHolder type, ArrayList<DiscountItem> items, String name) {
        this.type = type;
        this.items = items;
        this.name = name;
    }

    public DiscountGroup(ValueHolder type, ArrayList<DiscountItem> items, Amount threshold) {
        this.type = type;
        this.items = items;
        this.threshold = threshold;
    }

    public Amount getThreshold() {
        return threshold;
    }

    public ValueHolder getType() {
        return type;
    }

    public void setItems(ArrayList<DiscountItem> items) {
        this.items = items;
    }

    public ArrayList<DiscountItem> getItems() {
        return items;
    }

    public void setAmount(Amount amount) {
        this.amount = amount;
    }

    public Amount getAmount() {
        return amount;
    }

    public String getName() {
        return name;
    }
}
