/*
 * Defines one kind only, so there is no other value to choose.
 */
package unnamed;

/** The kind of a discount line put on a context line. */
public enum LineType {
    DISCOUNTED
}
