/*
 * Turns a rule's matched discount result into one outcome record and, when limits are on, first
 * rewrites that result so it fits the item limits. calculateDiscounts may call applyDiscountLimits
 * first. That method plans changes and applies them through the context, splits each source item's
 * limit over the new parts with DiscountAllocation, moves freed trigger amounts to added lines and
 * re-reads line indexes by UUID. calculateDiscounts then walks each group and applies a discount
 * line to every matched line or rate item. It sums the price differences, collects a record per
 * line and per trigger, and wraps them all in a single outcome. Both methods mutate the shared
 * context, the result's groups and item lists, and DiscountDeduction state, which is reset after
 * each VALUE group of a points rule.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;

public class DiscountCalculator {

    /**
     * Returns a list with one record. A step that throws ends the calculation with a
     * RuleException, so the caller does not take a partly applied rule for one that gave nothing.
     */
    public static ArrayList<DiscountOutcome> calculateDiscounts(DiscountResult discountResult,
                                                                ConfigContext context,
                                                                boolean useLimits,
                                                                PromotionRule rule,
                                                                DiscountContext discountContext) throws RuleException {

        ArrayList<DiscountOutcome> discounts = new ArrayList<DiscountOutcome>();

        try {
            // wydłubywanie produktów, które zostaną zawarte w regule

            if (useLimits) {
                // Runs before any line is applied, so the groups, items and indexes read below
                // already reflect the limit changes.
                applyDiscountLimits(discountResult, context, rule);
            }

            Amount totalPriceDiff = AmountParser.ZERO;
            Amount cap = AmountParser.ZERO;

            // One record per discounted line, rate item or trigger, all handed to the single
            // outcome record built at the end.
            ArrayList<DiscountAllocCtrl> appliedDiscounts = new ArrayList<DiscountAllocCtrl>();
            String name = "";

            if (rule.getDefaultName() != null) {
                name = rule.getDefaultName();
            }

            // Read once before the groups are processed and passed unchanged to the outcome.
            Amount amount = discountResult.getTotal();

            for (DiscountGroup discountGroup : discountResult.getGroups()) {

                // A group with a non-empty name replaces the current name, and that name carries
                // over to later groups that have none of their own; otherwise the rule's default
                // name, or an empty string, stays in use.
                if (discountGroup.getName() != null && discountGroup.getName().length() > 0) {
                    name = discountGroup.getName();
                }

                // Groups whose type is neither VALUE nor RATE add no line and no record.
                if (discountGroup.getType().getType() == ValueType.VALUE) {
                    Amount discountValue = discountGroup.getType().getAmount();
                    ArrayList<DiscountItem> items = discountGroup.getItems();

                    // Maps item UUID text to the group item, so a matched line can be traced back
                    // to its item's limit.
                    HashMap<String, DiscountItem> itemMapping = new HashMap<String, DiscountItem>();
                    ArrayList<DiscountUnit> input = new ArrayList<DiscountUnit>();

                    for (DiscountItem item : items) {
                        itemMapping.put(item.getUuid().toString(), item);
                        input.add(new DiscountUnit(context, true, item.getIndex()));
                    }

                    // dopasowanie pozycji do kwoty rabatu
                    ArrayList<DiscountCandidate> matching = ItemMatcher.match(input, new ArrayList<DiscountUnit>(), discountValue, context.getSettings(), true);
                    // cap sums the value amounts of all VALUE groups, whether or not any line
                    // matched.
                    cap = cap.add(discountValue);

                    for (DiscountCandidate candidate : matching) {

                        DiscountLine discountLine;

                        Amount origPrice = context.getPrice(candidate.getIndex());
                        // The base and current prices are rounded to two decimals and read before
                        // applyLine runs. calculateDiscount then gets these earlier prices
                        // together with the context after the line is applied.
                        Amount discBasePrice = context.getBasePrice(candidate.getIndex()).round(2);
                        Amount discCurPrice = context.getUnitTotal(candidate.getIndex()).round(2);
                        ValueHolder value = ValueFactory.create(ValueType.VALUE, candidate.getAmount());
                        // The recorded discount amount is the candidate amount times the original
                        // price, rounded to two decimals.
                        Amount discAmount = candidate.getAmount().multiply(origPrice).round(2);

                        Amount discountPriceDec = null;

                        // Only for Regula_RabatZaPunkty with a positive group threshold. A single
                        // matched line takes the whole threshold as its deduction, while several
                        // lines each get a share from DiscountDeduction.calculate, based on the
                        // unrounded amount times the original price.
                        if (rule.getRuleType() == DiscountRuleType.Regula_RabatZaPunkty && discountGroup.getThreshold() != null && discountGroup.getThreshold().isPositive()) {

                            if (matching.size() == 1) {
                                discountPriceDec = discountGroup.getThreshold();
                            } else {
                                Amount reduction = candidate.getAmount().multiply(origPrice);
                                discountPriceDec = DiscountDeduction.calculate(rule, reduction);
                            }

                            // A zero deduction leaves the context untouched, but the line still
                            // carries it.
                            if (!discountPriceDec.isZero()) {
                                DiscountDeduction.apply(context, candidate, candidate.getAmount().multiply(origPrice), discountPriceDec);
                            }

                            discountLine = DiscountLineFactory.create(rule.getSourceId(), rule.getCategory(), candidate.getAmount(), value, name, LineType.DISCOUNTED, rule.getRuleType(), discountPriceDec);
                        } else {
                            discountLine = DiscountLineFactory.create(rule.getSourceId(), candidate.getAmount(), value, name, LineType.DISCOUNTED, rule.getRuleType());
                        }

                        context.applyLine(candidate.getIndex(), discountLine, true, false, true);

                        // The per-line price difference is added to the total that becomes the
                        // outcome's overall discount.
                        Amount priceDiff = ItemMatcher.calculateDiscount(context, candidate.getIndex(), candidate.getPrice(), discBasePrice, discCurPrice);
                        totalPriceDiff = totalPriceDiff.add(priceDiff);

                        UUID lineUuid = context.getItemUuid(candidate.getIndex());
                        // Every matched index must map back to an item of this group. An unknown
                        // UUID throws, and the whole rule then ends with a RuleException.
                        Amount discValue = itemMapping.get(lineUuid.toString()).getLimit();

                        // In the same points case the recorded limit is the group threshold,
                        // repeated on every matched line, instead of the item's own limit.
                        if (rule.getRuleType() == DiscountRuleType.Regula_RabatZaPunkty && discountGroup.getThreshold() != null && discountGroup.getThreshold().isPositive()) {
                            discValue = discountGroup.getThreshold();
                        }

                        // The map lookup above has already found this UUID among the same items,
                        // so the search returns an item.
                        Amount itemValue = findItemByUuid(items, lineUuid).getValue();
                        appliedDiscounts.add(DiscountRecord.create(candidate.getIndex(), lineUuid, DiscountSource.DISCOUNT, ValueType.VALUE, priceDiff, discAmount, itemValue, discValue));

                        // Each discounted line registers a zero allocation with discountContext.
                        discountContext.addAllocation(candidate.getIndex(), AmountParser.ZERO);
                    }

                    // reset regulaDeduction
                    if (rule.getRuleType() == DiscountRuleType.Regula_RabatZaPunkty) {
                        // Runs once per VALUE group of this rule type, after all its candidates,
                        // whether or not a threshold applied.
                        DiscountDeduction.reset();
                    }
                } else if (discountGroup.getType().getType() == ValueType.RATE) {
                    // obliczenie rabatu procentowego - zawsze pojedyncza pozycja
                    Amount discountValue = discountGroup.getType().getAmount();
                    // Only the first item is used. An empty item list throws and ends the
                    // calculation with a RuleException.
                    DiscountItem item = discountGroup.getItems().get(0);

                    Amount discBasePrice = context.getBasePrice(item.getIndex()).round(2);
                    Amount discCurPrice = context.getUnitTotal(item.getIndex()).round(2);
                    Amount origPrice = context.getPrice(item.getIndex());
                    ValueHolder value = ValueFactory.create(ValueType.RATE, discountValue);

                    // The rate line carries a zero quantity and the rate as its value.
                    DiscountLine line = DiscountLineFactory.create(rule.getSourceId(), AmountParser.ZERO, value, name, LineType.DISCOUNTED, rule.getRuleType());
                    context.applyLine(item.getIndex(), line, true, false, true);

                    // The original price is passed here where VALUE groups pass the candidate's
                    // price.
                    Amount priceDiff = ItemMatcher.calculateDiscount(context, item.getIndex(), origPrice, discBasePrice, discCurPrice);
                    totalPriceDiff = totalPriceDiff.add(priceDiff);

                    UUID lineUuid = context.getItemUuid(item.getIndex());
                    // For a rate record the rate goes in the amount slot and the original price in
                    // the item value slot, with a zero limit.
                    appliedDiscounts.add(DiscountRecord.create(item.getIndex(), lineUuid, DiscountSource.DISCOUNT, ValueType.RATE, priceDiff, discountValue, origPrice, AmountParser.ZERO));
                    discountContext.addAllocation(item.getIndex(), AmountParser.ZERO);
                }
            }

            // Each trigger gets a record with TRIGGER source, zero price difference and amount,
            // and its own value, so the outcome lists it beside the discounted lines.
            for (DiscountItem item : discountResult.getTriggers().values()) {
                UUID lineUuid = context.getItemUuid(item.getIndex());
                appliedDiscounts.add(DiscountRecord.create(item.getIndex(), lineUuid, DiscountSource.TRIGGER, ValueType.VALUE, AmountParser.ZERO, AmountParser.ZERO, item.getValue(), AmountParser.ZERO));
                discountContext.addAllocation(item.getIndex(), AmountParser.ZERO);
            }

            Amount discountDecrease = AmountParser.ZERO;
            // Only a points rule with a positive cap passes that cap as the decrease; every other
            // case passes zero.
            if (rule.getRuleType() == DiscountRuleType.Regula_RabatZaPunkty && discountResult.getCap() != null && discountResult.getCap().isPositive()) {
                discountDecrease = discountResult.getCap();
            }
            discounts.add(DiscountRecord.create(rule, totalPriceDiff, cap, amount, discountDecrease, rule.getRuleType(), appliedDiscounts, discountResult.getApplications(), discountResult.getPointsCap()));
        } catch (Exception e) {
            // Any failure is wrapped in a new RuleException with the same message, including a
            // RuleException already thrown by applyDiscountLimits.
            throw new RuleException(e.getMessage(), e);
        }

        return discounts;
    }

    /**
     * Rewrites the result in place so each group's discount fits the item limits. A VALUE group
     * gets a planned change when its items do not cost exactly the discount value; a RATE group
     * gets one when its amount is positive. A planned change is merged into the matching lines,
     * grouped and applied, and then the group items, their limits and the trigger list are
     * updated.
     */
    private static void applyDiscountLimits(DiscountResult discountResult, ConfigContext context, PromotionRule rule) throws RuleException {

        boolean discountChanged = false;

        // triggers is the result's own item list. It is edited below and written back at the end.
        ArrayList<DiscountItem> triggers = discountResult.getItems();
        ArrayList matching = null;

        for (DiscountGroup discountGroup : discountResult.getGroups()) {
            DiscountChange actualChange = null;
            // zależnie od typu grupy: procent (target.size == 1), kwotowa

            ArrayList<DiscountItem> items = discountGroup.getItems();
            Amount discountValue = discountGroup.getType().getAmount();

            // uzupełnienie mapowania uuid pozycji na limit
            HashMap<String, DiscountAllocation> itemMapping = new HashMap<String, DiscountAllocation>();

            if (discountGroup.getType().getType() == ValueType.VALUE) {
                ArrayList<DiscountUnit> input = new ArrayList<DiscountUnit>();

                for (DiscountItem item : items) {
                    // Only items with a positive limit get an allocation. The allocation's limit
                    // is the item value and its total is the item limit. For value 3, limit 6 and
                    // unit rate 2, parts of 1 and 2 receive 2 and then 6 - 2 = 4, so the parts add
                    // up to 6.
                    if (item.getLimit().isPositive()) {
                        itemMapping.put(item.getUuid().toString(), new DiscountAllocation(item.getUnitRate(), item.getValue(), item.getLimit()));
                    }
                    // Every item becomes a DiscountUnit, whether or not it has a limit.
                    input.add(new DiscountUnit(context, true, item.getIndex()));
                }

                // przypadek, gdy wartość rabatu jest dokładnie równa wartości rabatowanych towarów? nic nie trzeba zmieniać / wyrównywać

                boolean noExactMatch = ItemMatcher.cost(input, new ArrayList<DiscountUnit>(), discountValue, SplitMode.VDPR_STANDARD_WITH_SPLIT_ITEMS, true).compareTo(discountValue) != 0 || (rule.getRuleType() == DiscountRuleType.Regula_Rabat_na_najtansze && discountGroup.getAmount() != null && !discountGroup.getAmount().isZero());

                if (noExactMatch) {

                    // jeśli koszt rabatu po obliczeniu jest różny od kwoty rabatu, to zbieramy kolejne uuid (żeby liczyła kombinacje)
                    HashSet<String> uuidSet = new HashSet<String>();
                    HashSet<String> idSet = new HashSet<String>();

                    for (DiscountItem item : items) {
                        uuidSet.add(item.getUuid().toString());

                        for (int i = 0; i < context.getLineCount(); ++i) {
                            if (!context.isLineRemoved(i)) {
                                UUID lineUuid = context.getItemUuid(i);

                                if (lineUuid.compareTo(item.getUuid()) == 0) {
                                    idSet.add(context.getLineId(i).toString());
                                    break; // opuszczenie pętli
                                }
                            }
                        }
                    }

                    ArrayList<DiscountUnit> triggerUnits = new ArrayList<DiscountUnit>();

                    for (int g = 1; g <= triggerUnits.size(); g++) {

                        ArrayList<ArrayList<DiscountUnit>> runs = consecutiveRuns(triggerUnits, g);

                        for (ArrayList<DiscountUnit> run : runs) {
                            ArrayList<DiscountUnit> combined = new ArrayList<DiscountUnit>();
                            combined.addAll(input);
                            combined.addAll(run);

                            Amount cost = ItemMatcher.cost(combined, new ArrayList<DiscountUnit>(), discountValue, SplitMode.VDPR_STANDARD_WITH_SPLIT_ITEMS, true);

                            if (cost.compareTo(discountValue) == 0) {
                                // zgodność, zatem dodajemy potencjalne pty
                                for (DiscountUnit unit : run) {
                                    items.add(new DiscountItem(unit.index, AmountParser.ZERO, unit.uuid));
                                }

                                noExactMatch = false;
                                break;
                            }
                        }

                        // jeśli bez sensu, to lecimy dalej. Jak z sensem to break.
                        if (!noExactMatch) {
                            break;
                        }
                    }
                }

                // gdy nie znaleziono zgodnej kombinacji, wyznaczana jest zmiana pozycji
                if (noExactMatch) {
                    // obliczenie wyrównania limitów pozycji
                    actualChange = context.planChange(input, discountValue, discountGroup.getAmount());
                    // The change is planned from the units, the discount value and the group
                    // amount. matching comes from the items and the rule's split limit, and the
                    // merge below edits it.
                    matching = ItemMatcher.match(context, items, rule.getSplitLimit());
                }
            } else if (discountGroup.getType().getType() == ValueType.RATE) {
                // A RATE group changes only when its amount is positive, and only its first item
                // is considered.
                Amount discValue = discountGroup.getAmount();
                // rabat procentowy liczony na pojedynczej pozycji
                if (discValue.isPositive()) {
                    DiscountItem item = discountGroup.getItems().get(0);
                    actualChange = context.planChange(new DiscountUnit(context, true, item.getIndex()), discValue);
                    matching = ItemMatcher.match(context, item.getIndex(), rule.getSplitLimit());
                }
            }

            if (actualChange != null) {
                discountChanged = true;

                // wykonanie usunięć i zmian (wstępne) w matching, potem obliczenie poprawnych kwot dla rabatów
                DiscountMergeContext mergeContext = new DiscountMergeContext(context.getSettings(), matching, context.getLineCount());
                // merge edits matching according to the planned change before groupChanges splits
                // it into changes keyed by integer.
                DiscountMerger.merge(matching, mergeContext, actualChange);

                // grupowanie zmian
                HashMap<Integer, DiscountChange> groupedChange = DiscountMerger.groupChanges(matching);

                for (DiscountChange change : groupedChange.values()) {
                    // Each grouped change is applied to the context before its items are updated.
                    // remaining is new for each change, so freed amounts pass only to the
                    // additions of that same change.
                    context.applyChange(change);

                    // uzupełnienie danych do rabatu
                    HashMap<UUID, Amount> remaining = new HashMap<UUID, Amount>();

                    // Updates: a part's new limit is its share of the origin item's allocation, or
                    // zero when the origin has no positive limit. A trigger with the same UUID
                    // whose value drops moves the difference to remaining; a trigger whose value
                    // would grow is left unchanged.
                    for (DiscountItemChange item : change.updates) {
                        Amount limit = AmountParser.ZERO;
                        DiscountAllocation origPart = itemMapping.get(item.originUuid.toString());
                        if (origPart != null) {
                            limit = origPart.allocate(item.value);
                        }

                        // The updated UUID must be among the group items, or these calls throw.
                        findItemByUuid(items, item.uuid).setValue(item.value);
                        findItemByUuid(items, item.uuid).setLimit(limit);

                        DiscountItem dItem = findItemByUuid(triggers, item.uuid);

                        if (dItem != null && item.value.compareTo(dItem.getValue()) <= 0) {
                            if (dItem.getValue().subtract(item.value).isPositive()) {
                                remaining.put(item.uuid, dItem.getValue().subtract(item.value));
                            }

                            dItem.setValue(item.value);
                        }
                    }

                    // Removals: the item leaves the group, and a trigger with the same UUID leaves
                    // the trigger list with its whole value moved to remaining.
                    for (DiscountItemChange item : change.removals) {
                        items.remove(findItemByUuid(items, item.uuid));
                        DiscountItem dItem = findItemByUuid(triggers, item.uuid);

                        if (dItem != null) {
                            remaining.put(item.uuid, dItem.getValue());
                            triggers.remove(dItem);
                        }
                    }

                    // Additions run after updates and removals so remaining already holds what
                    // those freed.
                    for (DiscountItemChange item : change.additions) {
                        Amount allocation = AmountParser.ZERO;
                        Amount unitRate = AmountParser.ZERO;

                        DiscountAllocation origPart = itemMapping.get(item.originUuid.toString());
                        if (origPart != null) {
                            allocation = origPart.allocate(item.value);
                            // The allocation's unit rate, not the share just returned.
                            unitRate = origPart.unitRate;
                        }

                        // The fourth constructor argument is stored as limit and the fifth as
                        // unitRate.
                        items.add(new DiscountItem(item.index, item.value, item.uuid, allocation, unitRate));

                        // nowa pozycja przejmuje pozostałą kwotę pozycji źródłowej
                        if (remaining.containsKey(item.originUuid) && remaining.get(item.originUuid).isPositive()) {

                            // sprawdzamy, czy pozostała kwota jest mniejsza równa kwocie nowej pozycji
                            Amount rem = remaining.get(item.originUuid);
                            // A new line takes at most what is left of its origin. With 5 left,
                            // additions of 2 and then 4 become triggers of 2 and 3, and the
                            // origin's entry is then dropped.
                            if (item.value.compareTo(rem) >= 0) {
                                // mniejsze równe, zatem przydziela całość
                                triggers.add(new DiscountItem(item.index, rem, item.uuid, allocation, unitRate));
                                remaining.remove(item.originUuid);
                            } else {
                                // od rem odejmujemy item.value, zostaje dodana kwota rabatu
                                remaining.put(item.originUuid, rem.subtract(item.value));
                                triggers.add(new DiscountItem(item.index, item.value, item.uuid, allocation, unitRate));
                            }

                        }
                    }
                }

                // przypisanie indexów pozycji rabatowanych
                for (DiscountGroup group : discountResult.getGroups()) {
                    for (DiscountItem item : group.getItems()) {

                        // Sets each item's index to the first non-removed line with the same UUID;
                        // an item with no such line keeps its old index.
                        for (int i = 0; i < context.getLineCount(); ++i) {
                            if (!context.isLineRemoved(i)) {
                                UUID lineUuid = context.getItemUuid(i);

                                if (lineUuid.compareTo(item.getUuid()) == 0) {
                                    item.setIndex(i);
                                    break; // opuszczenie pętli
                                }
                            }
                        }
                    }
                }

                // pozostawienie tylko pozycji o wartości równej kwocie rabatu
                if (discountGroup.getAmount().isPositive()) {
                    // For a VALUE group with a positive amount, the first item whose value equals
                    // that amount becomes the only item. When no item matches, the list stays as
                    // it is.
                    if (discountGroup.getType().getType() == ValueType.VALUE) {
                        for (DiscountItem item : discountGroup.getItems()) {
                            if (item.getValue().compareTo(discountGroup.getAmount()) == 0) {
                                items.clear();
                                items.add(item);
                                break;
                            }
                        }
                    }
                }
            }

            discountGroup.setItems(items);

            // Trigger indexes are refreshed the same way after every group, whether or not that
            // group changed anything.
            for (DiscountItem item : triggers) {
                // przypisanie indexów pozycji rabatowanych

                for (int i = 0; i < context.getLineCount(); ++i) {
                    if (!context.isLineRemoved(i)) {
                        UUID lineUuid = context.getItemUuid(i);

                        if (lineUuid.compareTo(item.getUuid()) == 0) {
                            item.setIndex(i);
                            break; // opuszczenie pętli
                        }
                    }
                }
            }
        }

        discountResult.setItems(triggers);

        // After any group changed, all groups' item indexes are refreshed again, so earlier groups
        // are matched against the lines as they stand after the last group's changes.
        if (discountChanged) {
            // przypisanie indexów pozycji rabatowanych

            for (DiscountGroup group : discountResult.getGroups()) {
                for (DiscountItem item : group.getItems()) {

                    for (int i = 0; i < context.getLineCount(); ++i) {
                        if (!context.isLineRemoved(i)) {
                            UUID lineUuid = context.getItemUuid(i);

                            if (lineUuid.compareTo(item.getUuid()) == 0) {
                                item.setIndex(i);
                                break; // opuszczenie pętli
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns every run of consecutive elements of length runLength. For [a,b,c] and 2 this
     * gives [a,b] and [b,c]. A source shorter than runLength gives an empty list.
     */
    private static ArrayList<ArrayList<DiscountUnit>> consecutiveRuns(ArrayList<DiscountUnit> source, int runLength) {

        ArrayList<ArrayList<DiscountUnit>> list = new ArrayList<ArrayList<DiscountUnit>>();
        ArrayList<DiscountUnit> current = new ArrayList<DiscountUnit>();

        for (int i = 0; i < source.size(); i++) {
            current.add(source.get(i));

            // Extends current from i until it holds runLength elements and is stored. It is
            // dropped when the source ends first. Every exit leaves current empty for the next
            // start.
            for (int j = i; j < source.size(); j++) {
                if (current.size() == runLength) {
                    list.add(current);
                    current = new ArrayList<DiscountUnit>();
                } else if (j + 1 < source.size()) {
                    current.add(source.get(j + 1));
                    continue;
                } else {
                    current = new ArrayList<DiscountUnit>();
                }
                break;
            }
        }

        return list;
    }

    /**
     * Returns the first item whose UUID equals uuid, or null when none does. Callers that
     * dereference the result rely on the UUID being present.
     */
    private static DiscountItem findItemByUuid(ArrayList<DiscountItem> items, UUID uuid) {
        for (DiscountItem item : items) {
            if (item.getUuid().compareTo(uuid) == 0) {
                return item;
            }
        }

        return null;
    }
}
