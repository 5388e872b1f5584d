/*
 * Holds one promotion rule in memory. load reads every PromotionRule row in RuleId order, then for
 * each rule its PromotionItem rows as RuleItems and its PromotionDiscount rows as numbered
 * RuleDiscounts. The constructor fixes the core figures, while the name, source, category, split
 * limit and rule type are package fields that load sets afterwards. getItemInfo finds an item's
 * figures by code, comparing with the item's own code or its product's code as byCode says.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A "goods + gift" promotion rule as the tables PromotionRule, PromotionItem and PromotionDiscount
 * hold it. quantity is how many units (or groups) one application needs, amount the gift size of
 * one application.
 */
public class PromotionRule {

    private final int id;
    private final Amount quantity;
    private final Amount amount;
    private final int compensationType;
    private final int calcMode;
    private final int countMode;
    private final boolean byCode;
    String name = "";
    int sourceId;
    int category;
    int splitLimit;
    /**
     * A rule built without load keeps this type, an empty name and zero source, category and split
     * limit.
     */
    DiscountRuleType ruleType = DiscountRuleType.Regula_TowaryGratis;
    final ArrayList<RuleItem> items = new ArrayList<RuleItem>();
    final HashMap<Integer, RuleDiscount> discounts = new HashMap<Integer, RuleDiscount>();

    PromotionRule(int id, Amount quantity, Amount amount, int compensationType, int calcMode, int countMode, boolean byCode) {
        this.id = id;
        this.quantity = quantity;
        this.amount = amount;
        this.compensationType = compensationType;
        this.calcMode = calcMode;
        this.countMode = countMode;
        this.byCode = byCode;
    }

    /** Reads every rule of the database with its items (in their order) and numbered values. */
    public static ArrayList<PromotionRule> load(SqlConnection connection) throws DocumentException {
        ArrayList<PromotionRule> rules = new ArrayList<PromotionRule>();
        // Each rule costs two more queries, one for its items and one for its discounts, so the
        // query count grows with the number of rules.
        for (Struct row : SqlParam.queryAll(connection, "SELECT * FROM PromotionRule ORDER BY RuleId", SqlParam.newParamList(), false)) {
            PromotionRule rule = new PromotionRule(row.getInt("RuleId"), AmountParser.fromDecimal(row.getDecimal("Quantity")), AmountParser.fromDecimal(row.getDecimal("Amount")),
                    row.getInt("CompensationType"), row.getInt("CalcMode"), row.getInt("CountMode"), row.getBoolean("ByCode"));
            rule.name = row.getString("Name");
            rule.sourceId = row.getInt("SourceId");
            rule.category = row.getInt("Category");
            rule.splitLimit = row.getInt("SplitLimit");
            // valueOf needs the stored text to be exactly the name of a DiscountRuleType constant.
            // Any other text throws IllegalArgumentException and stops the whole load.
            rule.ruleType = DiscountRuleType.valueOf(row.getString("RuleType"));

            // One parameter list, bound to this rule's id, serves both the item query and the
            // discount query.
            List<SqlParam> params = SqlParam.newParamList();
            params.add(SqlParam.intParam("ruleId", rule.id));
            for (Struct item : SqlParam.queryAll(connection, "SELECT * FROM PromotionItem WHERE RuleId = :ruleId ORDER BY ItemNo", params, false)) {
                // Each item gets its own RuleProduct, holding the product code, unit value and
                // rate from the same row.
                RuleProduct product = new RuleProduct(item.getString("ProductCode"), AmountParser.fromDecimal(item.getDecimal("UnitValue")), AmountParser.fromDecimal(item.getDecimal("Rate")));
                rule.items.add(new RuleItem(item.getString("Code"), item.getInt("ItemType"), product));
            }
            for (Struct discount : SqlParam.queryAll(connection, "SELECT DiscountNo, Value FROM PromotionDiscount WHERE RuleId = :ruleId", params, false)) {
                // Discounts are keyed by DiscountNo; if two rows share a number, the one read
                // later replaces the earlier.
                rule.discounts.put(discount.getInt("DiscountNo"), new RuleDiscount(discount.getString("Value")));
            }
            rules.add(rule);
        }
        return rules;
    }


    public int getId() {
        return id;
    }

    public String getDefaultName() {
        return name;
    }

    public int getSourceId() {
        return sourceId;
    }

    public int getCategory() {
        return category;
    }

    /** The most lines of one group that a change may split; 0 means no limit. */
    public int getSplitLimit() {
        return splitLimit;
    }

    public DiscountRuleType getRuleType() {
        return ruleType;
    }

    public Amount getQuantity() {
        return quantity;
    }

    public Amount getAmount() {
        return amount;
    }

    public ArrayList<RuleItem> getItems() {
        return items;
    }

    public int getCompensationType() {
        return compensationType;
    }

    public int getCalcMode() {
        return calcMode;
    }

    public int getCountMode() {
        return countMode;
    }

    /** Items match a line by their own code (a barcode) when set, else by their product's code. */
    public boolean isByCode() {
        return byCode;
    }

    /**
     * Returns null when the rule has no value under this number.
     */
    public RuleDiscount getDiscount(int number) {
        return discounts.get(number);
    }

    /** The figures of the item with this code; a later item with the same code wins. */
    public RuleProduct getItemInfo(String code) {
        // The loop scans all items instead of stopping at the first match, which is what lets the
        // last match win. code must not be null, since equals is called on it. Example with
        // byCode: items A→p1, B→p2, A→p3 give p3 for A and null for C.
        RuleProduct info = null;
        for (RuleItem item : items) {
            if (code.equals(byCode ? item.getCode() : item.getProduct().getCode())) {
                info = item.getProduct();
            }
        }
        return info;
    }
}
