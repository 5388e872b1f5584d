/*
 * Works out a "buy the required items, get a gift" promotion over the sale lines that match a
 * rule. calculateResult keys the rule's items, has ItemMatcher pick the matching lines and hands
 * them to buildResult. buildResult sorts the lines by price and splits them into regular, gift and
 * bonus groups. It then loops: each pass consumes the required quantity from regular lines, topped
 * up from bonus lines, and then draws the gift size from gift lines, then bonus lines, until the
 * lines run out or a cap is reached. The allocators all change usedAmount and appliedAmount on the
 * same DiscountItem2 objects, so what one pass takes is no longer free to the next, and the order
 * of calls decides which lines are counted and which are gifted. The final state is turned into
 * discount groups for the rule's compensation or calculation mode, plus a list of the consumed
 * lines.
 */
package unnamed;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

class PromotionCalculator
{
    /**
     * Returns false and logs when the rule cannot be computed: a missing or zero quantity or
     * amount, an empty item list, or compensation type 1 combined with calculation mode 0. Any
     * other rule returns true. Calling it is up to the caller; buildResult does not repeat these
     * checks.
     */
    public static boolean isRuleValid(PromotionRule rule, CardPaymentLog cardPaymentLog)
    {
        Amount quantity = rule.getQuantity();
        Amount amount = rule.getAmount();
        // The null checks come before isZero in each pair, so short-circuit evaluation keeps a
        // missing value from being dereferenced.
        if(quantity == null || quantity.isZero() || amount == null || amount.isZero())
        {
            cardPaymentLog.log(Level.SEVERE, "Błędna definicja reguły o id = " + rule.getId());
            return false;
        }
        // A rule with no items is logged at WARNING, while the two malformed cases are logged at
        // SEVERE.
        if(rule.getItems().size() == 0)
        {
            cardPaymentLog.log(Level.WARNING, "Brak zdefiniowanych towarów dla reguły o id: " + rule.getId());
            return false;
        }

        boolean compensation = (rule.getCompensationType() == 1);
        int calculationMode = rule.getCalcMode();

        // percentage discounts cannot be combined with compensation
        if(compensation && (calculationMode == 0))
        {
            cardPaymentLog.log(Level.SEVERE, "Od wersji 7.5.60.0 reguła towary + gratis nie obsługuje rabatów procentowych z kompensacją niezerowej ceny (zmień rodzaju rabatu w definicji reguły). Pominięta zostaje reguła [" + rule.getId() + "]");
            return false;
        }

        return true;
    }

    /**
     * Builds a key-to-item map that ItemMatcher uses to select sale lines, then computes the
     * result from those lines. If two rule items produce the same key, the later one replaces the
     * earlier one in the map. checkUsedProducts is only passed through to buildResult, where it
     * gates compensationAllowed.
     */
    public static DiscountResult calculateResult(PromotionRule rule, ConfigContext cfgCtx, DiscountContext ctx, boolean checkUsedProducts, CardPaymentLog log) throws RuleException
    {
        HashMap<String, RuleItem> ruleItemsMap = new HashMap<>();
        for(RuleItem item : rule.getItems())
        {
            // The key must be built the same way buildResult matches a line's productCode at the
            // type switch: the item code in by-code rules, the product's code otherwise.
            String key = rule.isByCode() ? item.getCode() : item.getProduct().getCode();
            ruleItemsMap.put(key, item);
        }

        ArrayList<SaleLine2> saleLineList = ItemMatcher.match(cfgCtx, ctx, rule.isByCode(), ruleItemsMap);
        return PromotionCalculator.buildResult(rule, saleLineList, checkUsedProducts, cfgCtx, ctx);
    }

    /**
     * Returns null when the rule cannot be applied even once, or when the cap from discount 9 is
     * zero. Otherwise the DiscountResult carries the discount groups, the consumed lines and the
     * number of applications.
     */
    private static DiscountResult buildResult(PromotionRule rule, ArrayList<SaleLine2> saleLineList, boolean checkUsedProducts, ConfigContext cfgCtx, DiscountContext ctx)
    {
        // compensationAllowed is read only in calculation mode 0 without compensation, where it
        // decides how partly gifted lines are discounted.
        boolean compensationAllowed = (cfgCtx.isCompensationAllowed() && checkUsedProducts);
        // Count mode 1 measures the requirement in whole unit-value multiples taken across groups.
        // Any other mode counts distinct product groups that each hold at least one unit value.
        boolean isByCount = (rule.getCountMode() == 1);
        boolean isCompensation = (rule.getCompensationType() == 1);
        int calculationMode = rule.getCalcMode();
        boolean isByCode = rule.isByCode();

        // giftSize is the quantity handed out per application. required is the number of multiples
        // or groups each application must consume.
        Amount giftSize = rule.getAmount();
        Amount required = rule.getQuantity();
        ArrayList<RuleItem> items = rule.getItems();

        // Insertion order matters: the allocators walk the keys from last to first. Keys are
        // inserted in order of the cheapest line of each product, so groups whose cheapest line
        // costs more are consumed first.
        LinkedHashMap<String, ArrayList<DiscountItem2>> regularMap = new LinkedHashMap<>();
        LinkedHashMap<String, ArrayList<DiscountItem2>> giftMap = new LinkedHashMap<>();
        LinkedHashMap<String, ArrayList<DiscountItem2>> bonusMap = new LinkedHashMap<>();
        // Ascending price means cheaper lines come first in each group. Map keys follow the
        // order in which each product first appears.
        Collections.sort(saleLineList, new SaleLinePriceComparator());

        for(SaleLine2 line : saleLineList)
        {
            // Each line is compared with every rule item, and every match adds its own
            // DiscountItem2. The item's type then decides which group that entry joins.
            for(RuleItem item : items)
            {
                String lineCode = line.productCode;
                if(isByCode ? !lineCode.equals(item.getCode()) : !lineCode.equals(item.getProduct().getCode())) continue;
                switch(item.getType())
                {
                    // Type 0 lines are always regular, whatever their gift flag.
                    case 0:
                    {
                        addToGroup(lineCode, toDiscountItem(line), regularMap);
                        break;
                    }
                    // Type 1 lines count only when flagged as gifts. Unflagged lines of this type
                    // are ignored.
                    case 1:
                    {
                        if(!line.gift) break;
                        addToGroup(lineCode, toDiscountItem(line), giftMap);
                        break;
                    }
                    // Type 2 lines serve both roles: a gift-flagged line becomes a bonus line that
                    // can fill the requirement or be gifted, and any other line is regular.
                    case 2:
                    {
                        if(line.gift)
                        {
                            addToGroup(lineCode, toDiscountItem(line), bonusMap);
                            break;
                        }
                        addToGroup(lineCode, toDiscountItem(line), regularMap);
                    }
                }
            }
        }

        Amount maxApplyCount = null;
        RuleDiscount ruleDiscount;
        // Discount 9 caps how many times the rule applies. A parsed value of zero means the rule
        // never applies, so null is returned before any allocation.
        ruleDiscount = rule.getDiscount(9);
        if(ruleDiscount != null)
        {
            maxApplyCount = AmountParser.parse(ruleDiscount.getValue());
            if(maxApplyCount.isZero()) return null;
        }

        // Without bonus lines, both gift and regular lines are needed. When bonus lines exist the
        // loop runs even if one of the other maps is empty, because bonus lines can fill either
        // role.
        if(bonusMap.isEmpty())
        {
            if(giftMap.isEmpty())
            {
                return null;
            }
            if(regularMap.isEmpty())
            {
                return null;
            }
        }

        // Counts only passes in which at least one gift line was drawn.
        int applicationCounter = 0;
        if(isByCount)
        {
            // Each pass needs required multiples. If regular lines are short, bonus lines make up
            // the difference. For example, required 3, regular count 1 and bonus count 2 take 1
            // multiple from regular lines and 2 from bonus lines. The loop breaks when even both
            // together fall short, or when the cap is hit.
            while(true)
            {
                ArrayList<DiscountItem2> fromList = new ArrayList<>();
                int regularCount = PromotionCalculator.countApplications(regularMap, rule);
                if(regularCount >= required.intValue())
                {
                    // Passing true makes allocateFromEnd stop inside a group as soon as that
                    // group's share is covered.
                    fromList.addAll(PromotionCalculator.allocateFromEnd(regularMap, rule, required.intValue(), true));
                }
                else
                {
                    if(regularCount + PromotionCalculator.countApplications(bonusMap, rule) < required.intValue()) break;
                    fromList.addAll(PromotionCalculator.allocateFromEnd(regularMap, rule, regularCount, true));
                    // Bonus lines are allocated with useUnitValue false. They are taken after the
                    // regular ones, so the regular lines' usedAmount is already raised.
                    fromList.addAll(PromotionCalculator.allocateFromEnd(bonusMap, rule, required.intValue() - regularCount, false));
                }

                if(fromList.size() > 0)
                {
                    // The gift is drawn only after the required lines are consumed. Units just
                    // marked as used are therefore no longer free to be gifted in the same pass.
                    ArrayList<DiscountItem2> applied = PromotionCalculator.allocateAcrossGroups(giftMap, bonusMap, giftSize);
                    if(applied.size() > 0)
                    {
                        ++applicationCounter;
                        // Without a cap the loop continues until the requirement can no longer be
                        // met. With a cap it stops as soon as applicationCounter equals it.
                        if(maxApplyCount == null || maxApplyCount.intValue() != applicationCounter) continue;
                        break;
                    }
                    continue;
                }
                continue;
            }
        }
        else
        {
            // Group mode counts products rather than multiples. Each satisfied group gives exactly
            // one unit value per pass through allocateByCount, and bonus groups top up as in count
            // mode.
            while(true)
            {
                ArrayList<DiscountItem2> fromList = new ArrayList<>();
                int regularCount = PromotionCalculator.countSatisfiedGroups(regularMap, rule);
                if(regularCount >= required.intValue())
                {
                    fromList.addAll(PromotionCalculator.allocateByCount(regularMap, rule, required.intValue()));
                }
                else
                {
                    if(regularCount + PromotionCalculator.countSatisfiedGroups(bonusMap, rule) < required.intValue()) break;
                    fromList.addAll(PromotionCalculator.allocateByCount(regularMap, rule, regularCount));
                    fromList.addAll(PromotionCalculator.allocateByCount(bonusMap, rule, required.intValue() - regularCount));
                }

                if(fromList.size() > 0)
                {
                    ArrayList<DiscountItem2> applied = PromotionCalculator.allocateAcrossGroups(giftMap, bonusMap, giftSize);
                    if(applied.size() > 0)
                    {
                        ++applicationCounter;
                        if(maxApplyCount == null || maxApplyCount.intValue() != applicationCounter) continue;
                        break;
                    }
                    continue;
                }
            }
        }
        // No pass handed out a gift, so there is nothing to discount.
        if(applicationCounter == 0) return null;

        ArrayList<DiscountItem2> appliedGifts = new ArrayList<>();
        // Gift lines come before bonus lines, each keeping its map and price order. This order is
        // the order in which the discount groups are built below.
        appliedGifts.addAll(PromotionCalculator.collectPositiveItems(giftMap));
        appliedGifts.addAll(PromotionCalculator.collectPositiveItems(bonusMap));
        ArrayList<DiscountGroup> groupList = new ArrayList<>();

        // For regular lines, usedAmount holds the consumed part, which is what gets reported
        // as used.
        ArrayList<DiscountItem> remainingItems = new ArrayList<>();
        for(ArrayList<DiscountItem2> group : regularMap.values())
        {
            for(DiscountItem2 item : group)
            {
                // Regular lines never touched by a pass are not reported.
                if(item.usedAmount.isZero()) continue;
                remainingItems.add(new DiscountItem(item.lineNumber, item.usedAmount, item.uuid));
            }
        }
        for(ArrayList<DiscountItem2> group : bonusMap.values())
        {
            for(DiscountItem2 item : group)
            {
                if(item.usedAmount.isZero()) continue;
                // A bonus line's used part excludes what it gave as a gift. For example,
                // usedAmount 3 with appliedAmount 1 reports 2.
                Amount usedAmount = item.usedAmount.subtract(item.appliedAmount);
                if( ! usedAmount.isPositive()) continue;
                remainingItems.add(new DiscountItem(item.lineNumber, usedAmount, item.uuid));
            }
        }

        // Compensation prices each gifted unit down to one cent. excluded holds the gifted line
        // numbers, so those lines are kept out of the value and item sums that follow.
        if(isCompensation)
        {
            Amount compensationSum = AmountParser.ZERO;
            Amount centSum = AmountParser.ZERO;
            HashSet<Integer> excluded = new HashSet<>();
            for(DiscountItem2 item : appliedGifts)
            {
                // Each gifted unit is discounted down to one cent. Price 5.00 with
                // appliedAmount 2 gives 9.98 off and adds 0.02 to centSum.
                Amount giftValue = item.price.subtract(AmountParser.CENT).multiply(item.appliedAmount);
                Amount centValue = AmountParser.CENT.multiply(item.appliedAmount);
                compensationSum = compensationSum.add(giftValue);
                centSum = centSum.add(centValue);
                excluded.add(item.lineNumber);
            }

            // A nonzero value means some regular line outside the gifted ones exists to carry the
            // cents that the gifts keep.
            Amount regularValue = PromotionCalculator.sumValueExcluding(regularMap, excluded);
            if( ! regularValue.isZero())
            {
                // gifts keep one cent each; the cents are taken back from the other lines
                for(DiscountItem2 item : appliedGifts)
                {
                    Amount giftValue = item.price.subtract(AmountParser.CENT).multiply(item.appliedAmount);
                    ArrayList<DiscountItem> itemList = new ArrayList<>();
                    itemList.add(new DiscountItem(item.lineNumber, item.appliedAmount, item.uuid));
                    // Each gifted line gets its own VALUE group of (price − 0.01) × appliedAmount,
                    // limited to its gifted quantity.
                    groupList.add(new DiscountGroup(ValueFactory.create(ValueType.VALUE, giftValue), itemList));
                }
                {
                    ArrayList<DiscountItem> regularItems = new ArrayList<>();
                    for(ArrayList<DiscountItem2> group : regularMap.values())
                    {
                        for(DiscountItem2 item : group)
                        {
                            if(excluded.contains(item.lineNumber)) continue;
                            // Regular lines are listed with their appliedAmount. Only gift and
                            // bonus lines have appliedAmount raised by allocateAcrossGroups, so
                            // for these lines it stays as toDiscountItem set it.
                            regularItems.add(new DiscountItem(item.lineNumber, item.appliedAmount, item.uuid));
                        }
                    }

                    if(regularItems.size() > 0)
                    {
                        // The summed cents go into one VALUE group over all remaining regular
                        // lines. For example, two gifts of one unit each give centSum 0.02.
                        groupList.add(new DiscountGroup(ValueFactory.create(ValueType.VALUE, centSum), regularItems));
                    }
                    else
                    {
                        // No regular line is left outside the gifted ones, so the cents are placed
                        // on bonus lines that gave nothing as a gift.
                        ArrayList<DiscountItem> zeroBonusList = new ArrayList<>();
                        ArrayList<DiscountItem2> zeroBonusItems = new ArrayList<>();
                        for(ArrayList<DiscountItem2> group : bonusMap.values())
                        {
                            for(DiscountItem2 item : group)
                            {
                                if( ! item.appliedAmount.isZero()) continue;
                                zeroBonusItems.add(item);
                            }
                        }
                        for(DiscountItem2 item : zeroBonusItems)
                        {
                            if(excluded.contains(item.lineNumber)) continue;
                            if( ! item.appliedAmount.isZero()) continue;
                            zeroBonusList.add(new DiscountItem(item.lineNumber, item.appliedAmount, item.uuid));
                        }

                        groupList.add(new DiscountGroup(ValueFactory.create(ValueType.VALUE, centSum), zeroBonusList));
                    }
                }
            }
            else
            {
                // only lines given away completely keep one cent
                Amount fullLineCentSum = AmountParser.ZERO;
                // The gifts still get their own groups here, but cents are kept only for lines
                // given away whole.
                for(DiscountItem2 item : appliedGifts)
                {
                    Amount giftValue;
                    // A gift keeps its cent only when its applied amount equals the line's whole
                    // quantity. Partly given lines are discounted in full.
                    if(item.quantity.compareTo(item.appliedAmount) == 0)
                    {
                        giftValue = item.price.subtract(AmountParser.CENT).multiply(item.appliedAmount);
                        fullLineCentSum = fullLineCentSum.add(AmountParser.CENT.multiply(item.appliedAmount));
                    }
                    else
                    {
                        giftValue = item.price.multiply(item.appliedAmount);
                    }
                    ArrayList<DiscountItem> itemList = new ArrayList<>();
                    itemList.add(new DiscountItem(item.lineNumber, item.appliedAmount, item.uuid));
                    groupList.add(new DiscountGroup(ValueFactory.create(ValueType.VALUE, giftValue), itemList));
                }
                // fullLineCentSum is positive only when at least one gift took its line's entire
                // quantity. Otherwise no cent group is added.
                if(fullLineCentSum.isPositive())
                {
                    ArrayList<DiscountItem> zeroBonusList = new ArrayList<>();
                    ArrayList<DiscountItem2> zeroBonusItems = new ArrayList<>();
                    for(ArrayList<DiscountItem2> group : bonusMap.values())
                    {
                        for(DiscountItem2 item : group)
                        {
                            if( ! item.appliedAmount.isZero()) continue;
                            zeroBonusItems.add(item);
                        }
                    }
                    for(DiscountItem2 item : zeroBonusItems)
                    {
                        if(excluded.contains(item.lineNumber)) continue;
                        if( ! item.appliedAmount.isZero()) continue;
                        zeroBonusList.add(new DiscountItem(item.lineNumber, item.appliedAmount, item.uuid));
                    }
                    groupList.add(new DiscountGroup(ValueFactory.create(ValueType.VALUE, fullLineCentSum), zeroBonusList));
                }
            }
        }
        else if(calculationMode == 0)
        {
            // Mode 0 treats the item's rate as a percentage.
            for(DiscountItem2 item : appliedGifts)
            {
                // partially given lines without compensation get the rate as a value
                if(item.appliedAmount.compareTo(item.quantity) != 0 && ! compensationAllowed)
                {
                    Amount rate = rule.getItemInfo(item.productCode).getRate();
                    Amount itemValue = item.price.multiply(rate);
                    // The per-unit value is rounded down to two decimals before it is multiplied
                    // by appliedAmount, so rounding happens once per unit, not once on the total.
                    itemValue = itemValue.divide(AmountParser.DIVISOR, 2, RoundingMode.DOWN);
                    itemValue = itemValue.multiply(item.appliedAmount);
                    ArrayList<DiscountItem> itemList = new ArrayList<>();
                    itemList.add(new DiscountItem(item.lineNumber, item.appliedAmount, item.uuid));
                    groupList.add(new DiscountGroup(ValueFactory.create(ValueType.VALUE, itemValue), itemList));
                    continue;
                }
                Amount rate = rule.getItemInfo(item.productCode).getRate();
                ArrayList<DiscountItem> itemList = new ArrayList<>();
                itemList.add(new DiscountItem(item.lineNumber, item.appliedAmount, item.uuid));
                // A whole gifted line, or a partly gifted line when compensation is allowed, gets
                // a RATE group instead of a fixed value.
                DiscountGroup g = new DiscountGroup(ValueFactory.create(ValueType.RATE, rate), itemList);
                if(item.appliedAmount.compareTo(item.quantity) != 0 && compensationAllowed)
                {
                    // setAmount limits the rate to the gifted quantity only when the line was
                    // given away partly.
                    g.setAmount(item.appliedAmount);
                }
                groupList.add(g);
            }
        }
        else if(calculationMode == 1)
        {
            for(DiscountItem2 item : appliedGifts)
            {
                // Mode 1 treats the rate as a fixed discount per gifted unit. Rate 2.50 with
                // appliedAmount 2 gives a group of 5.00.
                Amount itemTotalValue = rule.getItemInfo(item.productCode).getRate().multiply(item.appliedAmount);
                ArrayList<DiscountItem> itemList = new ArrayList<>();
                itemList.add(new DiscountItem(item.lineNumber, item.appliedAmount, item.uuid));
                DiscountGroup g = new DiscountGroup(ValueFactory.create(ValueType.VALUE, itemTotalValue), itemList);
                g.setAmount(item.appliedAmount);
                groupList.add(g);
            }
        }
        else if(calculationMode == 2)
        {
            for(DiscountItem2 item : appliedGifts)
            {
                Amount rate = rule.getItemInfo(item.productCode).getRate();
                // In mode 2, the rate is the price left per gifted unit. Price 10.00, rate
                // 7.00 and appliedAmount 2 give 6.00 off.
                Amount itemTotalValue = item.price.subtract(rate).multiply(item.appliedAmount);
                ArrayList<DiscountItem> itemList = new ArrayList<>();
                itemList.add(new DiscountItem(item.lineNumber, item.appliedAmount, item.uuid));
                DiscountGroup g = new DiscountGroup(ValueFactory.create(ValueType.VALUE, itemTotalValue), itemList);
                // setAmount ties the value group to the gifted quantity, as in mode 1.
                g.setAmount(item.appliedAmount);
                groupList.add(g);
            }
        }
        // Any other calculation mode leaves groupList empty, but the result still reports the
        // consumed lines and the application count.
        return new DiscountResult(groupList, remainingItems, applicationCounter, 0);
    }

    /**
     * Keeps only the lines that gave something as a gift, in map key order and, within each group,
     * in the ascending price order of the sort.
     */
    private static ArrayList<DiscountItem2> collectPositiveItems(HashMap<String, ArrayList<DiscountItem2>> giftMap)
    {
        ArrayList<DiscountItem2> appliedGifts = new ArrayList<>();
        for(ArrayList<DiscountItem2> group : giftMap.values())
        {
            for(DiscountItem2 item : group)
            {
                if(item.appliedAmount.isPositive())
                {
                    appliedGifts.add(item);
                }
            }
        }
        return appliedGifts;
    }

    /**
     * Sums (price − 0.01) × quantity over the regular lines not listed in excluded.
     */
    private static Amount sumValueExcluding(HashMap<String, ArrayList<DiscountItem2>> regularMap, HashSet<Integer> excluded)
    {
        Amount compensationSum = AmountParser.ZERO;
        for(ArrayList<DiscountItem2> group : regularMap.values())
        {
            for(DiscountItem2 item : group)
            {
                if(excluded.contains(item.lineNumber)) continue;
                Amount lineValue = item.price.subtract(AmountParser.CENT);
                // The full line quantity is used here, not usedAmount. The sum is the whole value
                // of the non-gifted regular lines, less one cent per unit.
                lineValue = lineValue.multiply(item.quantity);
                compensationSum = compensationSum.add(lineValue);
            }
        }
        return compensationSum;
    }

    /**
     * Per group, the free units are quantity − usedAmount summed over its lines. Free 7 with
     * unit value 3 counts 2.
     */
    private static int countApplications(HashMap<String, ArrayList<DiscountItem2>> regularMap, PromotionRule rule)
    {
        int result = 0;
        for(Map.Entry<String, ArrayList<DiscountItem2>> entry : regularMap.entrySet())
        {
            ArrayList<DiscountItem2> group = entry.getValue();
            // The unit value comes from the rule's item info for the group key, so the key must be
            // the same code the rule stores its items under.
            Amount unitValue = rule.getItemInfo(entry.getKey()).getUnitValue();
            Amount free = AmountParser.ZERO;
            for(DiscountItem2 discountItem : group)
            {
                free = free.add(discountItem.quantity.subtract(discountItem.usedAmount));
            }
            // Only the integer quotient counts. A remainder smaller than one unit value is
            // dropped.
            result += free.divideAndRemainder(unitValue)[0].intValue();
        }
        return result;
    }

    /**
     * Counts each group at most once, however many unit values it holds. Free 7 with unit value 3
     * counts 1 here, where countApplications counts 2.
     */
    private static int countSatisfiedGroups(HashMap<String, ArrayList<DiscountItem2>> regularMap, PromotionRule rule)
    {
        int result = 0;
        for(Map.Entry<String, ArrayList<DiscountItem2>> entry : regularMap.entrySet())
        {
            ArrayList<DiscountItem2> group = entry.getValue();
            Amount unitValue = rule.getItemInfo(entry.getKey()).getUnitValue();
            Amount free = AmountParser.ZERO;
            for(DiscountItem2 discountItem : group)
            {
                free = free.add(discountItem.quantity.subtract(discountItem.usedAmount));
            }
            if(free.compareTo(unitValue) >= 0)
            {
                ++result;
            }
        }
        return result;
    }

    /**
     * Takes whole unit-value multiples from groups, last key first, until amount multiples are
     * reached. Mutates the lines' usedAmount and returns copies.
     */
    private static ArrayList<DiscountItem2> allocateFromEnd(LinkedHashMap<String, ArrayList<DiscountItem2>> regularMap, PromotionRule rule, int amount, boolean useUnitValue)
    {
        ArrayList<DiscountItem2> result = new ArrayList<>();
        int counter = 0;
        List<String> keys = new ArrayList<>();
        for(Map.Entry<String, ArrayList<DiscountItem2>> entry : regularMap.entrySet())
        {
            keys.add(entry.getKey());
        }
        // groups are consumed starting from the last one
        for(int i = keys.size() - 1; i >= 0; --i)
        {
            String key = keys.get(i);
            ArrayList<DiscountItem2> group = regularMap.get(key);
            Amount free = AmountParser.ZERO;
            for(DiscountItem2 item : group)
            {
                free = free.add(item.quantity.subtract(item.usedAmount));
            }
            Amount unitValue = rule.getItemInfo(key).getUnitValue();
            // n is the number of whole multiples still free in this group. A group with fewer than
            // one free unit value is skipped.
            int n = free.divideAndRemainder(unitValue)[0].intValue();
            if(n == 0) continue;
            // n is capped at what is still needed. For example, amount 3, counter 1 and n 4 give n
            // 2 and counter 3.
            if(counter + n >= amount)
            {
                n = amount - counter;
                counter += n;
            }
            else
            {
                counter += n;
            }
            // needed is the quantity to mark as used in this group. The lines are walked in
            // ascending price order, so cheaper lines are consumed first.
            Amount needed = AmountParser.fromInt(n).multiply(unitValue);
            for(DiscountItem2 candidate : group)
            {
                // Lines whose usedAmount equals quantity are fully consumed and skipped.
                if(candidate.quantity.compareTo(candidate.usedAmount) == 0) continue;
                DiscountItem2 taken = candidate.copy();
                Amount lineFree = candidate.quantity.subtract(candidate.usedAmount);
                if(lineFree.compareTo(needed) >= 0)
                {
                    candidate.usedAmount = candidate.usedAmount.add(needed);
                    needed = AmountParser.ZERO;
                    taken.usedAmount = needed;
                }
                else
                {
                    needed = needed.subtract(lineFree);
                    candidate.usedAmount = candidate.quantity;
                    taken.usedAmount = candidate.quantity;
                }
                result.add(taken);
                // With useUnitValue, the next group follows once this group's share is covered.
                if(useUnitValue && needed.isZero()) break;
            }
            // Returns as soon as the requested number of multiples is counted. The final return
            // gives whatever was collected when the groups ran out first.
            if(counter >= amount)
            {
                return result;
            }
        }
        return result;
    }

    /**
     * Takes exactly one unit value from each of up to amount groups, walking the keys from last to
     * first. A group with less than one free unit value is skipped and not counted. Within a
     * group, the local unitValue is lowered as cheaper lines cover it.
     */
    private static ArrayList<DiscountItem2> allocateByCount(HashMap<String, ArrayList<DiscountItem2>> regularMap, PromotionRule rule, int amount)
    {
        ArrayList<DiscountItem2> result = new ArrayList<>();
        int counter = 0;
        List<String> keys = new ArrayList<>();
        for(Map.Entry<String, ArrayList<DiscountItem2>> entry : regularMap.entrySet())
        {
            keys.add(entry.getKey());
        }
        for(int i = keys.size() - 1; i >= 0; --i)
        {
            String key = keys.get(i);
            ArrayList<DiscountItem2> group = regularMap.get(key);
            Amount free = AmountParser.ZERO;
            for(DiscountItem2 item : group)
            {
                free = free.add(item.quantity.subtract(item.usedAmount));
            }
            Amount unitValue = rule.getItemInfo(key).getUnitValue();
            if(free.compareTo(unitValue) < 0) continue;
            for(DiscountItem2 candidate : group)
            {
                if(candidate.quantity.compareTo(candidate.usedAmount) == 0) continue;
                DiscountItem2 taken = candidate.copy();
                Amount lineFree = candidate.quantity.subtract(candidate.usedAmount);
                if(lineFree.compareTo(unitValue) >= 0)
                {
                    candidate.usedAmount = candidate.usedAmount.add(unitValue);
                    unitValue = AmountParser.ZERO;
                    taken.usedAmount = unitValue;
                }
                else
                {
                    candidate.usedAmount = candidate.usedAmount.add(lineFree);
                    unitValue = unitValue.subtract(lineFree);
                    taken.usedAmount = lineFree;
                }
                result.add(taken);
                if(unitValue.isZero()) break;
            }
            // counter rises only for groups that passed the free-quantity check, so amount counts
            // satisfied groups, not visited ones.
            if(++counter == amount) break;
        }
        return result;
    }

    /**
     * The first map is drawn before the second, and each is ordered by ascending price. Both
     * applied and used amounts are raised on the originals.
     */
    private static ArrayList<DiscountItem2> allocateAcrossGroups(HashMap<String, ArrayList<DiscountItem2>> giftMap, HashMap<String, ArrayList<DiscountItem2>> bonusMap, Amount totalAmount)
    {
        ArrayList<DiscountItem2> result = new ArrayList<>();
        ArrayList<DiscountItem2> allGiftList = new ArrayList<>();
        for(ArrayList<DiscountItem2> group : giftMap.values())
        {
            allGiftList.addAll(group);
        }
        // allGiftList holds the same objects as the map, so the usedAmount and appliedAmount
        // changes below are seen by buildResult and by later passes.
        Collections.sort(allGiftList, new ItemValueComparator());
        // The copy keeps totalAmount unchanged for the check on whether any gift line contributed.
        Amount remainingAmount = AmountParser.copy(totalAmount);
        // an untouched line of exactly the needed size is taken first
        for(DiscountItem2 item : allGiftList)
        {
            // An untouched line whose quantity equals the whole gift size is used alone, so the
            // gift is not split over several lines.
            if(item.quantity.compareTo(item.usedAmount) == 0 || ! item.usedAmount.isZero() || item.quantity.compareTo(remainingAmount) != 0) continue;
            item.usedAmount = item.usedAmount.add(remainingAmount);
            item.appliedAmount = item.appliedAmount.add(remainingAmount);
            DiscountItem2 taken = item.copy();
            taken.usedAmount = remainingAmount;
            result.add(taken);
            return result;
        }
        // No single gift line matched exactly, so the gift is filled greedily from the cheapest
        // gift lines that still have free quantity.
        for(DiscountItem2 item : allGiftList)
        {
            if(item.quantity.compareTo(item.usedAmount) == 0) continue;
            DiscountItem2 taken = item.copy();
            Amount lineFree = item.quantity.subtract(item.usedAmount);
            if(lineFree.compareTo(remainingAmount) >= 0)
            {
                item.usedAmount = item.usedAmount.add(remainingAmount);
                item.appliedAmount = item.appliedAmount.add(remainingAmount);
                remainingAmount = AmountParser.ZERO;
                taken.usedAmount = remainingAmount;
            }
            else
            {
                remainingAmount = remainingAmount.subtract(lineFree);
                item.usedAmount = item.quantity;
                item.appliedAmount = item.appliedAmount.add(lineFree);
                taken.usedAmount = lineFree;
            }
            result.add(taken);
            if(remainingAmount.isZero()) return result;
        }
        ArrayList<DiscountItem2> allBonusList = new ArrayList<>();
        for(ArrayList<DiscountItem2> list : bonusMap.values())
        {
            allBonusList.addAll(list);
        }
        Collections.sort(allBonusList, new ItemValueComparator());

        // The exact-size preference is tried on bonus lines only when gift lines gave nothing. If
        // gift lines covered part of the amount, bonus lines just fill the rest.
        if(remainingAmount.compareTo(totalAmount) == 0)
        {
            for(DiscountItem2 item : allBonusList)
            {
                if(item.quantity.compareTo(item.usedAmount) == 0 || ! item.usedAmount.isZero() || item.quantity.compareTo(remainingAmount) != 0) continue;
                item.usedAmount = item.usedAmount.add(remainingAmount);
                item.appliedAmount = item.appliedAmount.add(remainingAmount);
                DiscountItem2 taken = item.copy();
                taken.usedAmount = remainingAmount;
                result.add(taken);
                return result;
            }
        }
        // Bonus lines fill whatever the gift lines left, cheapest first.
        for(DiscountItem2 item : allBonusList)
        {
            if(item.quantity.compareTo(item.usedAmount) == 0) continue;
            DiscountItem2 taken = item.copy();
            Amount lineFree = item.quantity.subtract(item.usedAmount);
            if(lineFree.compareTo(remainingAmount) >= 0)
            {
                item.usedAmount = item.usedAmount.add(remainingAmount);
                item.appliedAmount = item.appliedAmount.add(remainingAmount);
                lineFree = AmountParser.ZERO;
                taken.usedAmount = remainingAmount;
            }
            else
            {
                remainingAmount = remainingAmount.subtract(lineFree);
                item.usedAmount = item.quantity;
                item.appliedAmount = item.appliedAmount.add(lineFree);
                taken.usedAmount = lineFree;
            }
            result.add(taken);
            if(lineFree.isZero()) return result;
        }

        // The result is empty only when no gift or bonus line had free quantity. buildResult
        // treats that as a pass without an application.
        return result;
    }

    /**
     * Appends the item to its code's list, creating the list on first use. Putting an existing key
     * again does not move it in a LinkedHashMap, so group order stays the order in which each code
     * first appeared.
     */
    private static void addToGroup(String code, DiscountItem2 item, HashMap<String, ArrayList<DiscountItem2>> groups)
    {
        ArrayList<DiscountItem2> list = new ArrayList<>();
        if(groups.get(code) != null)
        {
            list = groups.get(code);
        }
        list.add(item);
        groups.put(code, list);
    }

    /**
     * Used and applied amounts start at zero.
     */
    private static DiscountItem2 toDiscountItem(SaleLine2 saleLine)
    {
        return new DiscountItem2(saleLine.productCode, saleLine.lineNumber, saleLine.quantity, saleLine.price, saleLine.uuid);
    }
}
