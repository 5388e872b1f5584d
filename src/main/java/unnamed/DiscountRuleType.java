/*
 * Rule kinds carried as ruleType by DiscountLine and DiscountOutcome.
 */
package unnamed;

/** The kind of a promotion rule: goods + gift, discount for points, discount on the cheapest. */
public enum DiscountRuleType {
    Regula_TowaryGratis, Regula_RabatZaPunkty, Regula_Rabat_na_najtansze
}
