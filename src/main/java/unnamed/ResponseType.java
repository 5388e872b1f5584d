/*
 * A plain enum of the kinds of answer a front-end dialog can return.
 */
package unnamed;

/** What a front-end dialog answers: nothing, a number, a text or the index of a choice. */
public enum ResponseType {
    None, Double, String, List
}
