/*
 * A single shared factory that wraps a raw int in a new DocumentId on every call.
 */
package unnamed;

/** Hands out DocumentIds. */
public class DocumentIds {

	private static final DocumentIds INSTANCE = new DocumentIds();

	public static DocumentIds getInstance() {
		return INSTANCE;
	}

	public DocumentId get(int id) {
		return new DocumentId(id);
	}
}
