/*
 * The shared state is the rules read once at construction, the pending group discounts, and the
 * global PromotionRegistry id set that lets a run strip promotions made earlier. apply with a line
 * id only records a discount, while apply with the lines does all the work. A discount set after a
 * run therefore waits for the next run.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The loyalty rules of one receipt: the promotions and discounts that apply to its lines. Each run
 * puts the discounts set on line groups on their lines, then runs every promotion rule that the
 * database defines (isRuleValid, calculateResult, calculateDiscounts) over the lines, and gives
 * each discounted line one Promotion per rule in place of the rule's promotions of the run before.
 */
public class LoyaltyContext {

	private final ArrayList<PromotionRule> rules;
	private final SplitMode settings;
	private final CardPaymentLog log;
	/**
	 * Keyed by the line's LineRef id as text; a later discount for the same id replaces the
	 * earlier one, and entries are never removed, so every run applies them again.
	 */
	private final HashMap<String, Discount> discounts = new HashMap<>();

	/** Reads the rules from the database; settings tell whether the rules may split lines. */
	public LoyaltyContext(SqlConnection database, SplitMode settings, CardPaymentLog log) throws DocumentException {
		this.rules = PromotionRule.load(database);
		this.settings = settings;
		this.log = log;
		// Registering rule ids globally lets a run tell promotions made by rules from any others
		// on a line.
		for (PromotionRule rule : rules)
			PromotionRegistry.ids().add(rule.getId());
	}

	/** Active while there are rules to run. */
	public boolean isActive() {
		return !rules.isEmpty();
	}

	/** Sets a discount on the line group with this id; the next run puts it on the lines. */
	public void apply(String lineId, Discount discount, DiscountSource source) throws RuleException {
		// source is not used.
		discounts.put(lineId, discount);
	}

	/** Runs the promotion rules over the receipt's lines, the line being entered among them. */
	public void apply(ReceiptLoyalty lines, Object reference) throws RuleException {
		// reference is not used; this is the same run as apply(lines).
		apply(lines);
	}

	/** Runs the promotion rules over the receipt's lines. */
	public void apply(ReceiptLoyalty lines) throws RuleException {
		ConfigContext config = new ConfigContext(settings);
		try {
			for (ReceiptLine line : lines.getLines()) {
				// Removes the promotions of every registered rule id, including ids registered by
				// other LoyaltyContext instances; promotions with other ids stay.
				line.getPromotions().removeIf(p -> PromotionRegistry.ids().contains(p.getId()));
				Discount discount = discounts.get(String.valueOf(line.getRef().getId()));
				// The group discount is applied even to a removed line, which is then left out of
				// the rule input.
				if (discount != null)
					line.applyDiscount(discount.getKind(), discount.getValue());
				if (line.removed)
					continue;
				Product product = line.getProduct();
				// The last argument makes the line discountable unless its product is flagged
				// no-discount.
				ConfigContext.Line row = config.addLine(product.getBarcode(), String.valueOf(product.getId()), line.getQty(), line.getPrice(), !product.isNoDiscount());
				row.basePrice = product.getPrice();
				row.uuid = line.getUuid();
				row.lineId = line.getRef().getId();
				// source ties the config line back to this receipt line, so getSource can map a
				// result record to it.
				row.source = line;
			}
			// One DiscountContext is shared by all rules of this run, in rule order.
			DiscountContext context = new DiscountContext();
			for (PromotionRule rule : rules) {
				// A rule that is invalid, or that yields no result, adds nothing.
				if (!PromotionCalculator.isRuleValid(rule, log))
					continue;
				DiscountResult result = PromotionCalculator.calculateResult(rule, config, context, true, log);
				if (result == null)
					continue;
				// split context lines add up to the receipt line they come from
				LinkedHashMap<ReceiptLine, Amount> values = new LinkedHashMap<>();
				for (DiscountOutcome outcome : DiscountCalculator.calculateDiscounts(result, config, true, rule, context))
					for (DiscountAllocCtrl record : outcome.records)
						if (record.source == DiscountSource.DISCOUNT && record.priceDiff.isPositive())
							values.merge((ReceiptLine) config.getSource(record.index), record.priceDiff, Amount::add);
				for (Map.Entry<ReceiptLine, Amount> entry : values.entrySet())
					entry.getKey().addPromotion(new Promotion(rule.getId(), new Money(entry.getValue().toBigDecimal())));
			}
		} catch (ProductException | DiscountException e) {
			// Product and discount errors surface as RuleException with the same message.
			throw new RuleException(e.getMessage(), e);
		}
	}
}
