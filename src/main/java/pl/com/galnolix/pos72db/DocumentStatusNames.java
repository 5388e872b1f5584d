/*
 * Maps a document type and numeric status to a display name from one of two fixed tables.
 */
package pl.com.galnolix.pos72db;

/** Names of document statuses, as the document lists show them. */
public class DocumentStatusNames {

    private static final String[] ORDER = {"Nowe", "Przyj\u0119te", "W realizacji", "Zrealizowane", "Anulowane"};
    private static final String[] DOCUMENT = {"Otwarty", "Zatwierdzony", "Anulowany"};

    /** The name of the status of a document of this type; orders (types 33, 35, 1003) have their own. */
    public static String getStatusName(int type, int status) {
        String[] names = type == 33 || type == 35 || type == 1003 ? ORDER : DOCUMENT;
        // A status outside the table comes back as its number in text: type 33 with status 7 gives
        // "7", and status -1 gives "-1".
        return status >= 0 && status < names.length ? names[status] : String.valueOf(status);
    }
}
