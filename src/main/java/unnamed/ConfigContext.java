/*
 * Keeps a list of receipt lines for discount calculation and lets callers plan quantity splits,
 * then carry them out by uuid. Reads address a line by its list index, and changes find it by
 * uuid. Indexes stay valid because lines are only ever appended and removal just sets a flag.
 * applyLine keeps each line's discount total in step with its discount lines, deductions add up on
 * their own, and getUnitTotal subtracts both. planChange only describes a split; nothing changes
 * until applyChange carries it out.
 */
package unnamed;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.UUID;

/**
 * The receipt's lines as the discount calculators see them: codes, quantity, prices and the
 * discount lines put on each so far. A line split by a change is appended and keeps the line id
 * and source (the receipt line) of the line it came from. Compensation of partly given gifts
 * needs split lines, so it is allowed with split items only.
 */
public class ConfigContext {

    /**
     * Mutable state of one line. The uuid identifies the line for changes, and lineId and source
     * are shared by every piece split from one receipt line.
     */
    static class Line {
        String code;
        String productCode;
        Amount quantity;
        Amount price;
        Amount basePrice;
        /**
         * Random by default. applyChange overwrites it with the uuid planned for a split piece, so
         * later changes can find that piece.
         */
        UUID uuid = UUID.randomUUID();
        Object lineId;
        Object source;
        boolean gift;
        boolean removed;
        ArrayList<DiscountLine> discounts = new ArrayList<DiscountLine>();
        /**
         * The total taken off by the discount lines; only applyLine with recalculate updates it.
         */
        Amount discount = AmountParser.ZERO;
        /**
         * Sum of all points deductions added through addDeduction.
         */
        Amount deduction = AmountParser.ZERO;
    }

    private final ArrayList<Line> lines = new ArrayList<Line>();
    private final SplitMode settings;

    public ConfigContext(SplitMode settings) {
        this.settings = settings;
    }

    /**
     * Adds a line; code is what items with their own code match (a barcode), productCode what the
     * other items match. gift marks a line that may be given away or discounted.
     */
    public Line addLine(String code, String productCode, Amount quantity, Amount price, boolean gift) {
        Line line = new Line();
        line.code = code;
        line.productCode = productCode;
        line.quantity = quantity;
        line.price = price;
        line.basePrice = price;
        // The list index at the time the line is added, so the first line gets 0. Split pieces
        // take their origin's lineId instead.
        line.lineId = lines.size();
        line.gift = gift;
        lines.add(line);
        return line;
    }

    public SplitMode getSettings() {
        return settings;
    }

    public boolean isCompensationAllowed() {
        // Only this one setting allows compensation; any other value, null included, gives false.
        return settings == SplitMode.VDPR_STANDARD_WITH_SPLIT_ITEMS;
    }

    public int getLineCount() {
        return lines.size();
    }

    public boolean isLineRemoved(int index) {
        return lines.get(index).removed;
    }

    public UUID getItemUuid(int index) {
        return lines.get(index).uuid;
    }

    public Object getLineId(int index) {
        return lines.get(index).lineId;
    }

    public Object getSource(int index) {
        return lines.get(index).source;
    }

    public String getCode(int index) {
        return lines.get(index).code;
    }

    public String getProductCode(int index) {
        return lines.get(index).productCode;
    }

    public boolean isGift(int index) {
        return lines.get(index).gift;
    }

    public Amount getQuantity(int index) {
        return lines.get(index).quantity;
    }

    /** The unit price. */
    public Amount getPrice(int index) {
        return lines.get(index).price;
    }

    /** The unit price before any price change. */
    public Amount getBasePrice(int index) {
        return lines.get(index).basePrice;
    }

    /** The line's value: quantity times price, less its discounts and deductions. */
    public Amount getUnitTotal(int index) {
        Line line = lines.get(index);
        // Example: quantity 3 at price 2.50 gives 7.50; with a discount of 1.00 and a deduction of
        // 0.50 the result is 6.00.
        return line.quantity.multiply(line.price).round(2).subtract(line.discount).subtract(line.deduction);
    }

    /** What the discount lines take off the line's value. */
    public Amount getDiscount(int index) {
        return lines.get(index).discount;
    }

    /**
     * Puts a discount line on a line: replace drops the lines it had, add appends this one, and
     * recalculate works out again what they take off (in their order, each rate on the value
     * left, never below zero).
     */
    public void applyLine(int index, DiscountLine discountLine, boolean add, boolean replace, boolean recalculate) {
        Line line = lines.get(index);
        // Clearing happens before the add, so replace together with add leaves only the new
        // discount line.
        if (replace) {
            line.discounts.clear();
        }
        if (add) {
            line.discounts.add(discountLine);
        }
        // Without recalculate the list changes but discount keeps its old total until a later call
        // recalculates it.
        if (recalculate) {
            Amount value = line.quantity.multiply(line.price).round(2);
            Amount left = value;
            for (DiscountLine d : line.discounts) {
                Amount off = d.getValue().getAmount();
                if (d.getValue().getType() == ValueType.RATE) {
                    // A rate is taken of what the earlier discount lines left, not of the full
                    // value, so the order of the list changes the result. It is rounded HALF_UP.
                    off = left.multiply(off).divide(AmountParser.DIVISOR, 2, RoundingMode.HALF_UP);
                }
                // A discount larger than what is left brings the remainder to zero, so the total
                // never exceeds the line's value. Example: value 10.00 with amount discounts 6.00
                // then 5.00 leaves 4.00, then 0.00, so the discount is 10.00.
                left = off.compareTo(left) > 0 ? AmountParser.ZERO : left.subtract(off);
            }
            // Taking the difference makes the stored discount reflect the cap applied above.
            line.discount = value.subtract(left);
        }
    }

    /** A points deduction lowers the line's value beside its discounts. */
    void addDeduction(int index, Amount deduction) {
        // Deductions accumulate. No method here resets them, and applyLine's recalculation does
        // not touch them.
        lines.get(index).deduction = lines.get(index).deduction.add(deduction);
    }

    /**
     * Plans to split the given quantity off the units' lines, in their order: a line with more
     * than the part still needed keeps the rest (update) and the part becomes a new line
     * (addition). Null when nothing has to be split.
     */
    public DiscountChange planChange(ArrayList<DiscountUnit> units, Amount value, Amount quantity) {
        // A null, zero or negative quantity means there is nothing to split.
        if (quantity == null || !quantity.isPositive()) {
            return null;
        }
        DiscountChange change = new DiscountChange();
        Amount needed = quantity;
        // The indexes the new lines will get, because applyChange appends the additions in this
        // same order after the current last line.
        int next = lines.size();
        for (DiscountUnit unit : units) {
            // Stops once the quantity is covered; the remaining units are left alone.
            if (!needed.isPositive()) {
                break;
            }
            Amount lineQuantity = lines.get(unit.index).quantity;
            // Takes the whole line or only what is still needed. Example: need 5 from lines of 3
            // and 4. The first line is taken whole (3), leaving a need of 2. The second gives 2,
            // so it keeps 2 and a new line of 2 is added.
            Amount part = lineQuantity.compareTo(needed) < 0 ? lineQuantity : needed;
            needed = needed.subtract(part);
            // A line taken whole needs no split, so it adds nothing to the change.
            if (part.compareTo(lineQuantity) != 0) {
                // The update keeps the unit's uuid. The addition gets a new uuid and records the
                // unit's uuid as its origin, so applyChange can copy the origin's data.
                change.updates.add(new DiscountItemChange(unit.index, lineQuantity.subtract(part), unit.uuid, unit.uuid));
                change.additions.add(new DiscountItemChange(next++, part, UUID.randomUUID(), unit.uuid));
            }
        }
        // Also null when every line used was taken whole.
        return change.isEmpty() ? null : change;
    }

    public DiscountChange planChange(DiscountUnit unit, Amount quantity) {
        ArrayList<DiscountUnit> units = new ArrayList<DiscountUnit>();
        units.add(unit);
        return planChange(units, null, quantity);
    }

    /** Carries a change out: new quantities, removed lines, and new lines appended. */
    public void applyChange(DiscountChange change) {
        // Updates and removals run before additions. An unknown uuid makes find throw
        // IllegalArgumentException, and any steps already carried out stay done.
        for (DiscountItemChange item : change.updates) {
            find(item.uuid).quantity = item.value;
        }
        for (DiscountItemChange item : change.removals) {
            find(item.uuid).removed = true;
        }
        for (DiscountItemChange item : change.additions) {
            Line origin = find(item.originUuid);
            // addLine gives the piece a fresh uuid and lineId, and a basePrice equal to price, so
            // the lines after it overwrite those with the origin's values and the planned uuid.
            Line line = addLine(origin.code, origin.productCode, item.value, origin.price, origin.gift);
            line.basePrice = origin.basePrice;
            line.uuid = item.uuid;
            line.lineId = origin.lineId;
            line.source = origin.source;
        }
    }

    /**
     * A linear search over all lines, removed ones included; an unknown uuid throws
     * IllegalArgumentException.
     */
    private Line find(UUID uuid) {
        for (Line line : lines) {
            if (line.uuid.equals(uuid)) {
                return line;
            }
        }
        throw new IllegalArgumentException("Brak pozycji " + uuid);
    }
}
