/*
 * Plain constants; NONE comes first with ordinal 0.
 */
package unnamed;

/** The kind of a discount: none, a rate in percent or a value. */
public enum ValueType {
	NONE, RATE, VALUE
}
