/*
 * Plain public fields; select reads product, quantity and selectedIds, and adds the id of every
 * lot it takes to selectedIds.
 */
package unnamed;

import java.util.HashSet;

/** What lots are chosen for: a product and quantity; lots whose ids are in selectedIds are skipped. */
public class LotSelectionRequest {

	public Product product;
	public String description;
	public Money quantity;
	public HashSet<Integer> selectedIds;
	public LotMode lotSelectionMode;
	public boolean requireCustomer;
}
