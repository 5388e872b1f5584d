/*
 * SaleDocument implements this, and its isStopped returns its closed flag.
 */
package unnamed;

/** The sale a line belongs to; a stopped sale takes no more changes. */
public interface SaleContext {

	boolean isStopped();
}
