/*
 * Three settings, of which NO does not keep a let-through shortage.
 */
package unnamed;

/** Whether a stock shortage that is let through is kept as a warning on the line. */
public enum IngredientMode {
	NO, YES, YES_CHECK_INGREDIENTS
}
