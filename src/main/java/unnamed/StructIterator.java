/*
 * Callers call next, read current, and close when done.
 */
package unnamed;

/** Walks rows one at a time, from JDBC or from a remote result. */
public interface StructIterator {

	/** Moves to the next row; false when there is none. */
	boolean next();

	Struct current();

	void close();
}
