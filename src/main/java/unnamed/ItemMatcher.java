/*
 * Static helpers for discounts. They pick the sale lines a rule names, turn lines into
 * DiscountUnits, and spread an amount over those units as DiscountCandidates that are capped per
 * unit. cost reruns the spread to total the value of the units it reaches.
 */
package unnamed;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

/** Finds the context lines that a rule or a group concerns, and spreads group values over them. */
public class ItemMatcher {

    /**
     * The lines that match a rule item, by the line's code or its product code; removed lines and
     * lines an earlier rule used are left out.
     */
    public static ArrayList<SaleLine2> match(ConfigContext config, DiscountContext context, boolean byCode, HashMap<String, RuleItem> items) {
        ArrayList<SaleLine2> lines = new ArrayList<SaleLine2>();
        for (int i = 0; i < config.getLineCount(); i++) {
            String code = byCode ? config.getCode(i) : config.getProductCode(i);
            // A line is skipped when it is removed, already allocated to an earlier rule, lacking
            // a code, or not named in the rule's items. byCode chooses between the line's code and
            // its product code as the key.
            if (config.isLineRemoved(i) || context.isAllocated(i) || code == null || !items.containsKey(code)) {
                continue;
            }
            lines.add(new SaleLine2(code, i, config.getQuantity(i), config.getPrice(i), config.getItemUuid(i), config.isGift(i)));
        }
        return lines;
    }

    /**
     * Spreads a value over the units and then the extra units in proportion to their values
     * (in cents, the last takes the rest), or in their order when not proportional. No share
     * exceeds its unit's value, so a value above theirs is placed only in part.
     */
    public static ArrayList<DiscountCandidate> match(ArrayList<DiscountUnit> units, ArrayList<DiscountUnit> extra, Amount value, SplitMode settings, boolean proportional) {
        // Extra units come after the regular ones, so in order mode they receive only what the
        // regular units leave over.
        ArrayList<DiscountUnit> all = new ArrayList<DiscountUnit>(units);
        all.addAll(extra);
        // The sum of all unit values is the base for the proportional shares.
        Amount total = AmountParser.ZERO;
        for (DiscountUnit unit : all) {
            total = total.add(unit.value);
        }
        ArrayList<DiscountCandidate> candidates = new ArrayList<DiscountCandidate>();
        Amount left = value;
        // The loop stops as soon as nothing is left to place.
        for (int n = 0; n < all.size() && left.isPositive(); n++) {
            DiscountUnit unit = all.get(n);
            Amount share = left;
            // A proportional share is value times the unit's value over the total, rounded half up
            // to cents, and the last unit takes whatever is left, which absorbs any rounding. For
            // example, 1.00 over three units of 1.00 gives 0.33, 0.33 and then 0.34. With a zero
            // total, each unit takes what is left.
            if (proportional && n < all.size() - 1 && total.isPositive()) {
                share = value.multiply(unit.value).divide(total, 2, RoundingMode.HALF_UP);
            }
            // The caps keep each share within its unit's value and within what remains. For
            // example, 15.00 over units of 3.00 and 7.00 places only 3.00 and 7.00, leaving 5.00
            // unplaced.
            if (share.compareTo(unit.value) > 0) {
                share = unit.value;
            }
            if (share.compareTo(left) > 0) {
                share = left;
            }
            // Zero shares, from a zero-value unit or from rounding down, are skipped without
            // adding a candidate.
            if (!share.isPositive()) {
                continue;
            }
            left = left.subtract(share);
            candidates.add(new DiscountCandidate(unit.index, share, unit.price));
        }
        return candidates;
    }

    /** The value of the units (and extra units) that a spread of the value reaches. */
    public static Amount cost(ArrayList<DiscountUnit> units, ArrayList<DiscountUnit> extra, Amount value, SplitMode settings, boolean proportional) {
        ArrayList<DiscountUnit> all = new ArrayList<DiscountUnit>(units);
        all.addAll(extra);
        Amount cost = AmountParser.ZERO;
        // The full value of each touched unit is added, not its share, once for every unit whose
        // index matches the candidate's.
        for (DiscountCandidate candidate : match(units, extra, value, settings, proportional)) {
            for (DiscountUnit unit : all) {
                if (unit.index == candidate.getIndex()) {
                    cost = cost.add(unit.value);
                }
            }
        }
        return cost;
    }

    /** The units of the items' lines that a change may split: at most splitLimit lines (0: all). */
    public static ArrayList<DiscountUnit> match(ConfigContext context, ArrayList<DiscountItem> items, int splitLimit) {
        ArrayList<DiscountUnit> units = new ArrayList<DiscountUnit>();
        for (DiscountItem item : items) {
            // With a positive splitLimit, collection stops once that many units are gathered, so a
            // limit of 2 keeps only the first two lines that are not removed.
            if (splitLimit > 0 && units.size() == splitLimit) {
                break;
            }
            if (!context.isLineRemoved(item.getIndex())) {
                units.add(new DiscountUnit(context, true, item.getIndex()));
            }
        }
        return units;
    }

    /** The unit of one line that a change may split. */
    public static ArrayList<DiscountUnit> match(ConfigContext context, int index, int splitLimit) {
        ArrayList<DiscountItem> items = new ArrayList<DiscountItem>();
        // A single line is wrapped as an item with zero value, so it goes through the same removal
        // check as a list of items.
        items.add(new DiscountItem(index, AmountParser.ZERO, context.getItemUuid(index)));
        return match(context, items, splitLimit);
    }

    /** What the line's value went down by since it was cur (both in cents). */
    public static Amount calculateDiscount(ConfigContext context, int index, Amount price, Amount base, Amount cur) {
        // The line's unit total is rounded to cents before the subtraction, so cur 5.00 and a unit
        // total of 4.499 give 0.50.
        return cur.subtract(context.getUnitTotal(index).round(2));
    }
}
