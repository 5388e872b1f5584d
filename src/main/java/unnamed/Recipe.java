/*
 * Holds a mutable ingredient list that package code fills directly; fixedPrice is set once at
 * construction, and isEmpty only reports whether any ingredient has been added.
 */
package unnamed;

import java.util.ArrayList;

/** A product's recipe: its ingredients (or set components) per unit. */
public class Recipe {

	final ArrayList<IngredientNode> ingredients = new ArrayList<>();
	private final boolean fixedPrice;

	Recipe(boolean fixedPrice) {
		this.fixedPrice = fixedPrice;
	}

	public boolean isEmpty() {
		return ingredients.isEmpty();
	}

	/** The set is sold at its own price, not the sum of its components. */
	public boolean isFixedPrice() {
		return fixedPrice;
	}
}
