/*
 * Holds the group's DocumentId, fixed at construction and returned unchanged.
 */
package unnamed;

/** The group a product belongs to. */
public class ProductGroup {

	private final DocumentId id;

	ProductGroup(DocumentId id) {
		this.id = id;
	}

	public DocumentId getId() {
		return id;
	}
}
