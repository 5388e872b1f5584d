/*
 * Gives access to a line's mutable property map, looked up by name.
 */
package unnamed;

import java.util.Map;

/** The properties of a line's product, kept in a store that is cleared when the line is saved. */
public interface ItemProperties {

	Map<String, Object> getPropertiesStore();
}
