/*
 * Adds to a StockLine the product flags that the recipe stock check reads.
 */
package unnamed;

/** An ingredient's product as the ingredient stock check reads it. */
public interface IngredientDetail extends StockLine {

	boolean isStockless();

	boolean isComposed();
}
