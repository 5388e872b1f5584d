/*
 * The three answers that a sale question can get.
 */
package unnamed;

/** The answer to a question of the sale. */
public enum DialogResult {
    YES, NO, CANCEL
}
