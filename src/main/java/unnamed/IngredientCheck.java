/*
 * Two policies deciding how an ingredient stock shortage is treated.
 */
package unnamed;

/** YES lets stock go below zero; NO_CHECK_INGREDIENTS refuses what is not in stock. */
public enum IngredientCheck {
	YES, NO_CHECK_INGREDIENTS
}
