/*
 * Pairs a document type code with its data row, and holds in a static field the one document
 * currently open in the application.
 */
package unnamed;

/** A document of one type: the kind being saved (DocumentContext.getState()) or the document open in the application. */
public class DocumentState {

    /** The document loaded into the application; null when none, or when its order lines changed under it. */
    public static DocumentState current;

    private final int type;
    final Struct document;

    public DocumentState(int type, Struct document) {
        this.type = type;
        this.document = document;
    }

    /** The type code (TypDok). */
    public int getType() {
        return type;
    }
}
