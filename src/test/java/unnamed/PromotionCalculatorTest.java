/*
 * Checks the promotion calculator on rules and receipt lines built in memory, without a database.
 * rule and lines turn flat argument lists into a PromotionRule and a ConfigContext, and result
 * runs PromotionCalculator.calculateResult on them. describe flattens the DiscountResult into one
 * string, so a single assertEquals covers every group and every trigger. apply goes on into
 * DiscountCalculator.calculateDiscounts, after which the tests read the changed lines back from
 * the ConfigContext.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

/** The worked examples of the "goods + gift" rule and the application of its result to lines. */
class PromotionCalculatorTest {

    static Amount a(String v) {
        return AmountParser.parse(v);
    }

    /** Items as code, type, unit value, rate. */
    static PromotionRule rule(int req, int gift, int comp, int mode, int countMode, Object... items) {
        // The rule id 7 reappears in the log messages checked in
        // isRuleValidRejectsBadRulesWithTheirLogLines.
        PromotionRule rule = new PromotionRule(7, AmountParser.of(req), AmountParser.of(gift), comp, mode, countMode, true);
        // Items come in fours, so the argument count must be a multiple of four; as the results
        // below show, type 0 counts toward the condition, 1 receives the gift and 2 does both.
        for (int i = 0; i < items.length; i += 4) {
            rule.items.add(new RuleItem((String) items[i], (Integer) items[i + 1], new RuleProduct("P" + items[i], a((String) items[i + 2]), a((String) items[i + 3]))));
        }
        return rule;
    }

    /** Lines as code, quantity, price, gift. */
    static ConfigContext lines(SplitMode mode, Object... lines) {
        ConfigContext context = new ConfigContext(mode);
        // A line's position in the context, counted from 0, is the index that describe prints for
        // it.
        for (int i = 0; i < lines.length; i += 4) {
            context.addLine((String) lines[i], "P" + lines[i], a((String) lines[i + 1]), a((String) lines[i + 2]), (Boolean) lines[i + 3]);
        }
        return context;
    }

    static String s(Amount v) {
        // Trailing zeros are stripped so amounts print at their least scale: 2.00 as 2, 0.50 as
        // 0.5, and 4.99 unchanged.
        return v.toBigDecimal().stripTrailingZeros().toPlainString();
    }

    static String items(List<DiscountItem> items) {
        StringBuilder b = new StringBuilder();
        for (DiscountItem item : items) {
            // Each item prints as (line index,value).
            b.append(" (").append(item.getIndex()).append(",").append(s(item.getValue())).append(")");
        }
        return b.toString();
    }

    /** Groups as "TYPE value xAmount (index,value)...", then the triggers. */
    static String describe(DiscountResult r) {
        // A missing result stays null instead of failing on the groups.
        if (r == null) {
            return null;
        }
        StringBuilder b = new StringBuilder();
        for (DiscountGroup g : r.getGroups()) {
            b.append(g.getType().getType()).append(" ").append(s(g.getType().getAmount())).append(" x").append(s(g.getAmount())).append(items(g.getItems())).append("; ");
        }
        // The number after apps is the result total, the count of rule applications, and the
        // triggers are the condition units that were consumed.
        return b.append("apps ").append(s(r.getTotal())).append(" triggers").append(items(r.getItems())).toString();
    }

    static DiscountResult result(PromotionRule rule, ConfigContext context) throws RuleException {
        // Each call gets a new DiscountContext, so nothing recorded by one calculation reaches the
        // next.
        return PromotionCalculator.calculateResult(rule, context, new DiscountContext(), true, null);
    }

    /** Two A as the condition and one B as the gift, over three A and two B. */
    static String conditionAGiftB(int comp, int mode, String rate, SplitMode split) throws RuleException {
        // Both unit values are 1, and the B item carries the value, price or rate that the chosen
        // mode applies.
        PromotionRule rule = rule(2, 1, comp, mode, 1, "A", 0, "1", "0", "B", 1, "1", rate);
        return describe(result(rule, lines(split, "A", "3", "4.00", false, "B", "2", "5.00", true)));
    }

    @Test
    void isRuleValidRejectsBadRulesWithTheirLogLines() {
        List<String> logged = new ArrayList<>();
        Logger logger = Logger.getLogger("discount-test");
        // Records stop at the list instead of reaching the parent handlers, so the test sees
        // exactly what isRuleValid logs.
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            public void publish(LogRecord r) {
                logged.add(r.getLevel() + " " + r.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
        CardPaymentLog log = new CardPaymentLog(logger);

        // A zero required quantity is rejected with a SEVERE line, a rule without items with a
        // WARNING, and compensation with calculation mode 0 with a SEVERE line. The last rule
        // differs only in mode 1 and passes without logging, which gives three entries in this
        // order.
        assertFalse(PromotionCalculator.isRuleValid(rule(0, 1, 0, 1, 1, "A", 0, "1", "0"), log));
        assertFalse(PromotionCalculator.isRuleValid(rule(2, 1, 0, 1, 1), log));
        assertFalse(PromotionCalculator.isRuleValid(rule(2, 1, 1, 0, 1, "A", 0, "1", "0"), log));
        assertTrue(PromotionCalculator.isRuleValid(rule(2, 1, 1, 1, 1, "A", 0, "1", "0"), log));
        assertEquals("SEVERE Błędna definicja reguły o id = 7", logged.get(0));
        assertEquals("WARNING Brak zdefiniowanych towarów dla reguły o id: 7", logged.get(1));
        assertTrue(logged.get(2).startsWith("SEVERE Od wersji 7.5.60.0 reguła towary + gratis") && logged.get(2).endsWith("[7]"));
        assertEquals(3, logged.size());
    }

    @Test
    void buyTwoGetOneAndTheApplicationCap() throws RuleException {
        PromotionRule rule = rule(2, 1, 0, 2, 1, "A", 2, "1", "0");
        // With three A at 2.00, two are the condition and one is free, a VALUE group of 2 over one
        // unit; six A give two applications and 4 off over two units.
        assertEquals("VALUE 2 x1 (0,1); apps 1 triggers (0,2)", describe(result(rule, lines(SplitMode.VDPR_STANDARD, "A", "3", "2.00", true))));
        assertEquals("VALUE 4 x2 (0,2); apps 2 triggers (0,4)", describe(result(rule, lines(SplitMode.VDPR_STANDARD, "A", "6", "2.00", true))));
        // An entry "1" under key 9 of the discounts holds six units to one application, and "0"
        // leaves no result at all.
        rule.discounts.put(9, new RuleDiscount("1"));
        assertEquals("VALUE 2 x1 (0,1); apps 1 triggers (0,2)", describe(result(rule, lines(SplitMode.VDPR_STANDARD, "A", "6", "2.00", true))));
        rule.discounts.put(9, new RuleDiscount("0"));
        assertNull(result(rule, lines(SplitMode.VDPR_STANDARD, "A", "6", "2.00", true)));
    }

    @Test
    void conditionsSpreadOverSeveralProductsCountOnce() throws RuleException {
        PromotionRule rule = rule(2, 1, 0, 1, 1, "A", 0, "1", "0", "B", 0, "1", "0", "C", 0, "1", "0", "D", 0, "1", "0", "G", 1, "1", "1");
        ConfigContext context = lines(SplitMode.VDPR_STANDARD, "A", "1", "3.00", false, "B", "1", "4.00", false, "C", "1", "5.00", false, "D", "1", "6.00", false, "G", "5", "1.00", true);
        // Each single unit of A to D counts toward the requirement of two, so four units make two
        // applications and two of the five G units are discounted, 2 in all.
        assertEquals("VALUE 2 x2 (4,2); apps 2 triggers (0,1) (1,1) (2,1) (3,1)", describe(result(rule, context)));
    }

    @Test
    void giftAtAValueOffAtAFixedPriceAndAtARate() throws RuleException {
        // With comp 0 and a gift B at 5.00, mode 1 takes 2.00 off and mode 2 sells at 3.00, also 2
        // off. Mode 0 takes 50 percent, which the standard split gives as a value of 2.5 and the
        // split-items mode keeps as a RATE group.
        assertEquals("VALUE 2 x1 (1,1); apps 1 triggers (0,2)", conditionAGiftB(0, 1, "2.00", SplitMode.VDPR_STANDARD));
        assertEquals("VALUE 2 x1 (1,1); apps 1 triggers (0,2)", conditionAGiftB(0, 2, "3.00", SplitMode.VDPR_STANDARD));
        assertEquals("VALUE 2.5 x0 (1,1); apps 1 triggers (0,2)", conditionAGiftB(0, 0, "50", SplitMode.VDPR_STANDARD));
        assertEquals("RATE 50 x1 (1,1); apps 1 triggers (0,2)", conditionAGiftB(0, 0, "50", SplitMode.VDPR_STANDARD_WITH_SPLIT_ITEMS));

        // count mode 0: each product group counts once, whatever its quantity
        PromotionRule rule = rule(2, 1, 0, 2, 0, "A", 0, "2", "0", "B", 0, "1", "0", "C", 1, "1", "0.50");
        ConfigContext context = lines(SplitMode.VDPR_STANDARD, "A", "2", "3.00", false, "B", "1", "2.00", false, "C", "1", "1.00", true);
        // A counts once despite its two units, so A and B meet the requirement of two, and C at a
        // fixed 0.50 out of 1.00 gives 0.5 off.
        assertEquals("VALUE 0.5 x1 (2,1); apps 1 triggers (1,1) (0,2)", describe(result(rule, context)));
    }

    @Test
    void compensationLeavesOneCentOnWholeGifts() throws RuleException {
        assertEquals("VALUE 4.99 x0 (1,1); VALUE 0.01 x0 (0,0); apps 1 triggers (0,2)", conditionAGiftB(1, 1, "2.00", SplitMode.VDPR_STANDARD));

        // without regular lines, only the whole gift (A) keeps a cent, so the cent group is 0.01
        PromotionRule rule = rule(1, 3, 1, 1, 1, "A", 2, "1", "0", "B", 2, "1", "0", "C", 2, "1", "0");
        rule.discounts.put(9, new RuleDiscount("1"));
        ConfigContext context = lines(SplitMode.VDPR_STANDARD, "A", "1", "1.00", true, "B", "4", "2.00", true, "C", "1", "3.00", true);
        // C's single unit is the condition. The three gifts are A's whole line, 0.99 off its 1.00,
        // and two of B's four units in full, 2 × 2.00 = 4, with the cent group placed on C.
        assertEquals("VALUE 0.99 x0 (0,1); VALUE 4 x0 (1,2); VALUE 0.01 x0 (2,0); apps 1 triggers (2,1)", describe(result(rule, context)));
    }

    static ArrayList<DiscountOutcome> apply(PromotionRule rule, ConfigContext context) throws RuleException {
        DiscountContext used = new DiscountContext();
        // The same DiscountContext goes to both calls, so the discount pass sees what the
        // calculation recorded.
        return DiscountCalculator.calculateDiscounts(PromotionCalculator.calculateResult(rule, context, used, true, null), context, true, rule, used);
    }

    @Test
    void calculateDiscountsLowersTheLinesValues() throws RuleException {
        PromotionRule rule = rule(2, 1, 0, 2, 1, "A", 2, "1", "0");
        ConfigContext context = lines(SplitMode.VDPR_STANDARD, "A", "3", "2.00", true);
        DiscountOutcome outcome = apply(rule, context).get(0);
        assertEquals("4", s(context.getUnitTotal(0)));
        assertEquals("2", s(outcome.priceDiff));
        assertEquals(DiscountSource.TRIGGER, outcome.records.get(1).source);

        // with split items the gift is split off the line and given away
        context = lines(SplitMode.VDPR_STANDARD_WITH_SPLIT_ITEMS, "A", "3", "2.00", true);
        apply(rule, context);
        assertEquals(2, context.getLineCount());
        assertEquals("2 4 1 0", s(context.getQuantity(0)) + " " + s(context.getUnitTotal(0)) + " " + s(context.getQuantity(1)) + " " + s(context.getUnitTotal(1)));

        // a rate with compensation: the two gift units are split, one of them at half price
        rule = rule(2, 1, 0, 0, 1, "A", 0, "1", "0", "B", 1, "1", "50");
        context = lines(SplitMode.VDPR_STANDARD_WITH_SPLIT_ITEMS, "A", "3", "4.00", false, "B", "2", "5.00", true);
        assertEquals("2.5", s(apply(rule, context).get(0).priceDiff));
        assertEquals("1 2.5 1 5", s(context.getQuantity(1)) + " " + s(context.getUnitTotal(1)) + " " + s(context.getQuantity(2)) + " " + s(context.getUnitTotal(2)));

        // a rate group without items ends the calculation with an error, not with no outcome
        ArrayList<DiscountGroup> groups = new ArrayList<>();
        groups.add(new DiscountGroup(ValueFactory.create(ValueType.RATE, a("10")), new ArrayList<>()));
        // context and rule are reassigned above, so the lambda needs effectively final copies.
        ConfigContext split = context;
        PromotionRule compensated = rule;
        assertThrows(RuleException.class, () -> DiscountCalculator.calculateDiscounts(new DiscountResult(groups, new ArrayList<>(), 1, 0), split, false, compensated,
                new DiscountContext()));

        // an allocation gives its last part what is left: 3.00 - 1 ends the parts although the scales differ
        DiscountAllocation allocation = new DiscountAllocation(a("0.50"), AmountParser.of(3), a("1,60"));
        // The parser accepts a comma decimal, so 1.60 is shared over 3 parts. One part takes 0.50,
        // and the closing two parts take the rest, 1.60 − 0.50 = 1.10, not 2 × 0.50.
        assertEquals(a("0.5"), allocation.allocate(AmountParser.ONE));
        assertEquals("1.10", allocation.allocate(a("2.00")).toDecimalString(2));
    }
}
