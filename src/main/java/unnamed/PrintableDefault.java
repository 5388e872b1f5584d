/*
 * Adds no members, so all behaviour comes from PrintableElement.
 */
package unnamed;

class PrintableDefault extends PrintableElement {
}
