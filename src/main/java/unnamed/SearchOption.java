/*
 * Single-constant enum; the type defines no other choices.
 */
package unnamed;

/** How a product search treats a code that several products match: NO offers no choice. */
public enum SearchOption {
    NO
}
