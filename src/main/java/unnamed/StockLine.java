/*
 * Id and name are all the stock check reads of a product.
 */
package unnamed;

/** What the stock check needs of a product. */
public interface StockLine {

	DocumentId getId();

	String getName();
}
