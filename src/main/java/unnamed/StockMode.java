/*
 * Three constants with no behaviour; StockService stores the chosen one and reports it through
 * getMode.
 */
package unnamed;

/** How the sale treats stock: not at all, reserving what lines take, or only comparing. */
public enum StockMode {
	NO, YES, INFO
}
