/*
 * Single-method callback; each implementation decides what refreshing means.
 */
package unnamed;

/** Told to refresh its view when a line has been written to the receipt. */
public interface SessionListener {

	void refresh();
}
