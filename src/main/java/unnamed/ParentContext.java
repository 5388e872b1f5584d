/*
 * Carries the document rows handed to a list that a function opens; the list is stored as given,
 * not copied.
 */
package unnamed;

import java.util.List;

/** The context that a function hands to the list it opens: the document rows to choose from. */
public class ParentContext {

    final List<Struct> documents;

    /** documents: rows as DocumentReader.readDocuments gives them. */
    public ParentContext(List<Struct> documents) {
        this.documents = documents;
    }
}
