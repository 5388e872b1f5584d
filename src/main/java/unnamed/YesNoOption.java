/*
 * Two constants; unlike YesNoChoice, YES comes first here with ordinal 0.
 */
package unnamed;

/** Whether a sale may take the stock of its products below zero. */
public enum YesNoOption {
    YES, NO
}
