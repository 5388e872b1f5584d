/*
 * The two people that a front-end dialog can be shown to.
 */
package unnamed;

/** Who a front-end dialog is shown to. */
public enum DialogTarget {
    Assistant, Client
}
