/*
 * Two constants; NO comes first with ordinal 0.
 */
package unnamed;

/** Whether a shortage of stock that is let through is kept as a warning on the line. */
public enum YesNoChoice {
    NO, YES
}
