/*
 * Base for document pickers: it wraps the context's document rows in a DocumentTableModel when
 * constructed, and subclasses supply the title, the header and the opening of a row.
 */
package unnamed;

/** A list of documents to choose one from; openDocument opens the chosen row. */
public abstract class DocumentListBase {

    protected final DocumentTableModel documents;

    protected DocumentListBase(ParentContext context) {
        documents = new DocumentTableModel(context.documents);
    }

    public abstract String getTitle();

    public abstract String getListHeader();

    public abstract void openDocument(int row);
}
