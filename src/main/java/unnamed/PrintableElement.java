package unnamed;

/**
 * Base of the elements of a print.
 */
abstract class PrintableElement {
}
