/*
 * PERCENT is the only kind, so every progress value is read one way.
 */
package unnamed;

/** How TaskProgress reads a progress value. */
public enum ProgressKind {
	PERCENT
}
