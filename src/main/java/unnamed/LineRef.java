/*
 * Immutable holder of one int id; only this package can create one.
 */
package unnamed;

/** The lasting reference of a receipt line, kept while the line moves or is replaced. */
public class LineRef {

	private final int id;

	LineRef(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
