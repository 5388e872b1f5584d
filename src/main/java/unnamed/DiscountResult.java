/*
 * Holds a rule's groups, its trigger items and two counts. setItems may replace the items, and
 * getTriggers rebuilds its uuid map from the current list on every call. getTotal and getCap give
 * the counts as Amounts, so they can be used in arithmetic with other amounts.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.UUID;

/**
 * The result of a rule over the lines: its groups (what to discount) and its trigger items (the
 * lines and quantities that made it apply), how many times it applied and a points cap.
 */
public class DiscountResult {

    private final ArrayList<DiscountGroup> groups;
    /**
     * Not final, because setItems replaces the list that getTriggers reads.
     */
    private ArrayList<DiscountItem> items;
    private final int applications;
    private final int cap;

    public DiscountResult(ArrayList<DiscountGroup> groups, ArrayList<DiscountItem> items, int applications, int cap) {
        this.groups = groups;
        this.items = items;
        this.applications = applications;
        this.cap = cap;
    }

    public ArrayList<DiscountGroup> getGroups() {
        return groups;
    }

    public ArrayList<DiscountItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<DiscountItem> items) {
        this.items = items;
    }

    /** The trigger items by uuid, read from the current item list. */
    public LinkedHashMap<UUID, DiscountItem> getTriggers() {
        LinkedHashMap<UUID, DiscountItem> triggers = new LinkedHashMap<UUID, DiscountItem>();
        for (DiscountItem item : items) {
            // Order follows the item list; a repeated uuid keeps its first position but maps to
            // the last item with that uuid.
            triggers.put(item.getUuid(), item);
        }
        return triggers;
    }

    public Amount getTotal() {
        return AmountParser.of(applications);
    }

    public Amount getCap() {
        return AmountParser.of(cap);
    }

    public int getApplications() {
        return applications;
    }

    public int getPointsCap() {
        return cap;
    }
}
