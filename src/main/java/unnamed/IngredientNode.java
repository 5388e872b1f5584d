/*
 * A node of a recipe tree whose amounts are filled in top-down by calculate.
 */
package unnamed;

import java.util.ArrayList;

/** A product in a recipe tree with the amount of it that one unit of its parent takes. */
public class IngredientNode {

	private final IngredientDetail product;
	private final Money perUnit;
	private final ArrayList<IngredientNode> children;
	/**
	 * Stays zero until calculate runs.
	 */
	private Money amount = MoneyConstants.ZERO;

	IngredientNode(IngredientDetail product, Money perUnit, ArrayList<IngredientNode> children) {
		this.product = product;
		this.perUnit = perUnit;
		this.children = children;
	}

	/** Works out the amounts of this node and its children for a quantity, plus extra. */
	public void calculate(Money quantity, Money extra) {
		// The amount is quantity times perUnit plus extra, and it is passed down as each child's
		// quantity with no extra. For example, 2 units needing 0.3 each with 0.1 extra give 0.7,
		// and a child needing 0.5 per unit then gets 0.35.
		amount = quantity.multiply(perUnit).add(extra);
		for (IngredientNode child : children)
			child.calculate(amount, MoneyConstants.ZERO);
	}

	public ArrayList<IngredientNode> getChildren() {
		return children;
	}

	public Money getAmount() {
		return amount;
	}

	public IngredientDetail getProduct() {
		return product;
	}
}
