/*
 * Saves an inventory document of type 60 with two lines into a PostgreSQL test database, then
 * points the application's database settings at that database through a temporary config. The
 * first listed document is then opened through InventoryDocumentList. The opened document goes to
 * the shared DocumentState.current, and errors go to the window's showError, which this test
 * records. A second list, whose row names a missing id, must report exactly one error and leave
 * the current document as it was.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.pcpos7.application.main.ApplicationMain;
import pl.com.galnolix.pcpos7.application.main.PosApplication;

/** Choosing an inventory document from the list opens it, with its lines, in the application. */
class InventoryDocumentListTest {

    /**
     * Collects the title and message of each error shown; an empty list means the open succeeded.
     */
    final List<String> errors = new ArrayList<String>();

    /**
     * A window whose progress dialogs and functions do nothing; only showError has an effect.
     */
    final ParentWindow window = new ParentWindow() {
        @Override
        public ProgressDialog createProgressDialog(String title, int maximum, boolean indeterminate, boolean showMessages, boolean cancelable, boolean modal) {
            return new ProgressDialog() {
                @Override
                public void addMessage(MessageType type, String message) {
                }

                @Override
                public void setStatusText(String text) {
                }
            };
        }

        @Override
        public void showError(String title, String message) {
            errors.add(title + ": " + message);
        }

        @Override
        public void executeFunction(int code) {
        }

        @Override
        public void runScreenAction(int code) {
        }
    };

    @Test
    void opensChosenInventoryDocument() throws Exception {
        SqlConnection conn = TestDb.postgres("docs_inventory_test");
        try (java.sql.Statement st = conn.getConnection().createStatement()) {
            st.execute("INSERT INTO Towar (TowId, Nazwa, Stawka, CenaDet) VALUES (1, 'Mleko', 23, 3.69), (2, 'Chleb', 8, 2.16)");
        }
        JsonArray items = new JsonArray();
        items.add(new Struct().put("ExternalId", "1").put("Quantity", 7));
        items.add(new Struct().put("ExternalId", "2").put("Quantity", 3));
        DocumentContext context = new DocumentContext(1, 60, 1, new CardPaymentLog(Logger.getLogger("docs-test")), true, 0, null);
        int id = DocumentSaver.saveDocument(conn, new Struct().put("DocNumber", "REM 1").put("issuedatetime", "2024-03-31 20:00:00").put("DocItems", items),
                context, false, new SaveOptions(true, 0), false).getInt("DocId");
        Path conf = Files.createTempFile("pcpos7", ".conf");
        // The Url is TestDb.PG followed by the database name, with the postgres user and password.
        Files.writeString(conf, "[Database]\nUrl=" + TestDb.PG + "docs_inventory_test\nUser=postgres\nPassword=postgres\n");
        // The settings are process-wide, so finally resets them even when the check fails.
        ApplicationMain.configure(conf.toString());
        try {
            openAndCheck(id);
        } finally {
            ApplicationMain.configure("pcpos7.conf"); // the settings the application reads by default
            conn.disconnect();
        }
    }

    void openAndCheck(int id) throws Exception {
        // Reads type-60 documents through the application's own database access, which now points
        // at the test database.
        List<Struct> rows = PosApplication.getDatabase().readDocuments(60);
        InventoryDocumentList list = new InventoryDocumentList(new ParentContext(rows), window);
        list.openDocument(0);

        assertEquals(List.of(), errors);
        // The loaded document carries its id as DokId, while the list row carries it as DocId.
        assertEquals(id, DocumentState.current.document.getInt("DokId"));
        assertEquals(60, DocumentState.current.getType());
        assertEquals(2, DocumentState.current.document.getArray("DocItems").size());

        // a document gone from the database is reported, and the open one stays
        rows.get(0).put("DocId", id + 1000);
        list = new InventoryDocumentList(new ParentContext(rows), window);
        list.openDocument(0);
        assertEquals(1, errors.size());
        // The recorded error joins the title and the message with a colon, and the message names
        // the missing id.
        assertEquals("B\u0142\u0105d podczas odczytu dokumentu z bazy: Nie znaleziono dokumentu o dokid = " + (id + 1000), errors.get(0));
        assertEquals(id, DocumentState.current.document.getInt("DokId"));
    }
}
