/*
 * Wraps an int id as a value object whose equality, hash and ordering all follow the int, so ids
 * work as map keys and sort numerically, with zero counting as empty.
 */
package unnamed;

/** The id of a document, product or other record; 0 is the empty id. */
public class DocumentId implements Comparable<DocumentId> {

	private final int value;

	DocumentId(int value) {
		this.value = value;
	}

	public int intValue() {
		return value;
	}

	public boolean isEmpty() {
		return value == 0;
	}

	@Override
	public int compareTo(DocumentId other) {
		// Integer.compare avoids the overflow a subtraction would hit, for example when comparing
		// Integer.MIN_VALUE with 1.
		return Integer.compare(value, other.value);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DocumentId && ((DocumentId) o).value == value;
	}

	@Override
	public int hashCode() {
		return value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
