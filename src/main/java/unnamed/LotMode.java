/*
 * One constant only, NO; no other mode can be chosen.
 */
package unnamed;

/** How lots are chosen for a line. */
public enum LotMode {
	NO
}
