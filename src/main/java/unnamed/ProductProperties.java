/*
 * Checks at construction that the SaleItem2's line has a product, turning the line's
 * ProductException into a PropertyException with the same message. The store starts empty.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/** The properties of the product on a SaleItem2's line. */
public class ProductProperties implements ItemProperties {

	private final Map<String, Object> store = new HashMap<>();

	public ProductProperties(SaleItem2 item) throws PropertyException {
		try {
			item.item.getProduct();
		} catch (ProductException e) {
			throw new PropertyException(e.getMessage(), e);
		}
	}

	@Override
	public Map<String, Object> getPropertiesStore() {
		return store;
	}
}
