/*
 * Runs the save paths of DocumentSaver against a PostgreSQL database seeded once for the class
 * with three goods, stock in two warehouses, three shops, customers, and configuration and
 * parameter rows. Documents are built as Struct headers with a DocItems JsonArray of item Structs.
 * They are saved through a DocumentContext for a shop and a document type, then read back with
 * single-row parameterised queries. All tests share the database, so rows saved by one test stay
 * visible to the others, and a test that changes seed data restores it before it ends.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pl.com.galnolix.pcm72.pcmrepl.ReplicationPriceChange;

/** The save paths of DocumentSaver on the shipped schema in PostgreSQL. */
class DocumentSaverTest {

    /**
     * The connection shared by all tests; it is opened in seed and never closed in this class.
     */
    static SqlConnection conn;
    static final CardPaymentLog LOG = new CardPaymentLog(Logger.getLogger("docs-test"));

    @BeforeAll
    static void seed() throws Exception {
        conn = TestDb.postgres("docs_test");
        // Seed values drive the prices checked later. Good 1 has a warehouse price of 4.92, with
        // stock of 10 in warehouse 1 and 6 in warehouse 2, and good 2 has no warehouse price. Shop
        // 10, with number 1, uses warehouse 1 and customer 100 at price level 3; shop 11 uses
        // warehouse 2, and shop 12 has no warehouse.
        sql("INSERT INTO Towar (TowId, Nazwa, Stawka, CenaZak, CenaEw, CenaDet) VALUES (1, 'Mleko', 23, 2, 2, 3.69), (2, 'Chleb', 8, 1.5, 1.5, 2.16),"
                + " (3, 'Kawa', 23, 10, 10, 20)",
                "INSERT INTO Istw (MagId, TowId, Stan, CenaDet) VALUES (1, 1, 10, 4.92), (2, 1, 6, 4.92), (1, 2, 5, NULL)",
                "INSERT INTO Sklep (SklepId, NrSklepu, KontrId, MagId, Aktywny, Przeceny) VALUES (10, 1, 100, 1, 1, 1), (11, 2, 101, 2, 1, 0),"
                + " (12, 3, 102, NULL, 1, 0)",
                "INSERT INTO Kontrahent (KontrId, Nazwa, PoziomCenSprzedazy) VALUES (100, 'Sklep 1', 3), (101, 'Sklep 2', 2), (200, 'Hurtownia', 1)",
                "INSERT INTO Konfig (Sekcja, Klucz, Wartosc) VALUES ('Firma', 'CentralaDlaMiniMarketa', '1'),"
                + " ('Zakupy', 'AktualizacjaCenyEwPrzyPotwWDrodze', '1'), ('Zakupy', 'ZakupyAktualizacjaCenSprzedazy', '1')",
                "INSERT INTO Parametr (Nazwa, Wartosc) VALUES ('pcmparSprzedazPodatekOdBrutto', '1'), ('pcmparZakupyAutomatycznePrzeceny', '1'),"
                + " ('pcmparZakupyAktualizacjaCenZakupu', '1')");
    }

    static void sql(String... statements) throws Exception {
        // Runs the statements in order on one Statement; a failing statement throws and the rest
        // are skipped.
        try (Statement st = conn.getConnection().createStatement()) {
            for (String s : statements) {
                st.execute(s);
            }
        }
    }

    static Struct row(String sql, Object... values) throws Exception {
        ArrayList<SqlParam> params = SqlParam.newParamList();
        for (int i = 0; i < values.length; i++) {
            // Every value is bound as INTEGER under the names p0, p1 and so on, so the queries
            // refer to :p0, and only integer keys can be passed.
            params.add(new SqlParam("p" + i, values[i], java.sql.Types.INTEGER));
        }
        return SqlParam.querySingle(conn, sql, params, null, false);
    }

    static Struct item(Object... keysAndValues) {
        Struct item = new Struct();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Arguments alternate between key and value; an odd count makes keysAndValues[i + 1]
            // throw ArrayIndexOutOfBoundsException.
            item.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return item;
    }

    static Struct document(Object[] header, Struct... items) {
        JsonArray lines = new JsonArray();
        for (Struct item : items) {
            lines.add(item);
        }
        // The header pairs form the document, and the items go under DocItems in the given order.
        return item(header).put("DocItems", lines);
    }

    static DocumentContext context(int shop, int type) {
        // Every document is saved by user 7, which the first test reads back as UzId.
        return new DocumentContext(shop, type, 7, LOG, true, 0, null);
    }

    static int save(Struct doc, int shop, int type) throws DocumentException {
        // Saves with fixed options and returns the new id from the DocId field of the result.
        return DocumentSaver.saveDocument(conn, doc, context(shop, type), false, new SaveOptions(false, 1), false).getInt("DocId");
    }

    static void assertAmount(String expected, Object actual) {
        // Compares with compareTo, so scale is ignored: 4.9200 matches 4.92. The actual value must
        // be a BigDecimal, or the cast fails.
        assertEquals(0, new BigDecimal(expected).compareTo((BigDecimal) actual), expected + " <> " + actual);
    }

    @Test
    void savesDocumentWithTwoItemsAndUpdatesIt() throws Exception {
        int id = save(document(new Object[] {"DocNumber", "PZ 1/2024", "issuedatetime", "2024-03-15 10:00:00"},
                item("ExternalId", "1", "Quantity", 2, "PurchasePriceNetto", "2.10"),
                item("ExternalId", "2", "Quantity", 3, "RetailPriceBrutto", "2.50", "PurchasePriceNetto", "1.40")), 1, 50);

        Struct head = row("SELECT * FROM Dok WHERE DokId = :p0", id);
        assertEquals("PZ 1/2024", head.getString("NrDok"));
        assertEquals(50, head.getInt("TypDok"));
        assertEquals(7, head.getInt("UzId"));
        assertEquals(1, head.getInt("CenySpBrutto"));
        assertAmount("17.34", head.get("WartDetBrutto"));
        Struct first = row("SELECT * FROM PozDok WHERE DokId = :p0 AND Kolejnosc = 1", id);
        assertAmount("4.92", first.get("CenaDetBrutto")); // the shop's price
        // Netto is brutto divided by one plus the rate: 4.92 / 1.23 = 4.00 for the 23% good.
        assertAmount("4.00", first.get("CenaDetNetto"));
        assertAmount("2.10", first.get("CenaZak"));
        // Stock from both warehouses is added together: 10 + 6.
        assertAmount("16", first.get("Stan")); // over both warehouses
        Struct second = row("SELECT * FROM PozDok WHERE DokId = :p0 AND Kolejnosc = 2", id);
        assertAmount("2.50", second.get("CenaDetBrutto")); // the document's price
        // 2.50 / 1.08 = 2.31481..., stored to four places as 2.3148 for the 8% good.
        assertAmount("2.3148", second.get("CenaDetNetto"));

        // an update replaces the lines; an item already on the document keeps its stored price
        sql("UPDATE Istw SET CenaDet = 6 WHERE TowId = 1");
        // The warehouse price is 6 during this update. The total of 5 × 4.92 = 24.60 shows that
        // the line kept its stored price, and the id comes back as the same string.
        Struct result = DocumentSaver.saveDocument(conn, document(new Object[] {"IsDokUpdate", true, "DocId", String.valueOf(id), "DocNumber", "PZ 1/2024"},
                item("ExternalId", "1", "Quantity", 5)), context(1, 50), false, new SaveOptions(false, 1), false);
        // Restores the seed price, because later tests share this row.
        sql("UPDATE Istw SET CenaDet = 4.92 WHERE TowId = 1");
        assertEquals(String.valueOf(id), result.get("DocId"));
        assertEquals(1, row("SELECT COUNT(*) AS n FROM PozDok WHERE DokId = :p0", id).getInt("n"));
        assertAmount("5", row("SELECT Ilosc FROM PozDok WHERE DokId = :p0", id).get("Ilosc"));
        assertAmount("24.60", row("SELECT WartDetBrutto FROM Dok WHERE DokId = :p0", id).get("WartDetBrutto"));
    }

    @Test
    void savesOrderInTwoParts() throws Exception {
        // Part 0 creates the order for customer 100 from the context of shop 2, and part 1 adds
        // one line with receipt item 3 as the last part.
        Struct first = DocumentSaver.saveOrderDocument(conn, document(new Object[] {"Part", 0, "DocumentType", 35, "DocNumber", "ZO 1",
                "issuedatetime", "2024-03-15 10:00:00", "CustomerExternalId", "100", "shopNumber", 1},
                item("ExternalId", "1", "Quantity", 1, "ReceiptItemId", 1), item("ExternalId", "2", "Quantity", 2, "ReceiptItemId", 2)),
                context(2, 51), false, new SaveOptions(true, 0));
        int id = first.getInt("DocId");
        assertEquals(1, row("SELECT MagId FROM Dok WHERE DokId = :p0", id).getInt("MagId")); // the customer's shop
        DocumentSaver.saveOrderDocument(conn, document(new Object[] {"Part", 1, "DocId", String.valueOf(id), "LastPart", true, "ExtType", 1,
                "MaxReceiptitemId", 3, "shopNumber", 1},
                item("ExternalId", "1", "Quantity", 4, "ReceiptItemId", 3)), context(2, 51), false, new SaveOptions(true, 0));

        // Two lines from part 0 plus one from part 1: a later part appends lines, while the update
        // in the first test replaces them.
        assertEquals(3, row("SELECT COUNT(*) AS n FROM PozDok WHERE DokId = :p0", id).getInt("n"));
        assertAmount("4", row("SELECT Ilosc FROM PozDok WHERE DokId = :p0 AND Kolejnosc = 3", id).get("Ilosc"));
        // One reservation per line, all in warehouse 1, the warehouse of customer 100's shop.
        assertEquals(3, row("SELECT COUNT(*) AS n FROM Rezerwacja WHERE DokId = :p0 AND MagId = 1", id).getInt("n"));
        // Shop 10 is the shop whose customer is 100.
        assertEquals(10, row("SELECT SklepId FROM DokSklep WHERE DokId = :p0", id).getInt("SklepId"));
        assertEquals("ZO 1", row("SELECT NrDok FROM Dok WHERE DokId = :p0", id).getString("NrDok"));
    }

    @Test
    void savesVatInvoiceLinkedToItsOrder() throws Exception {
        // The order and the pay-in are plain saves of types 35 and 40 for shop 1; their ids are
        // then linked from the invoice.
        int order = save(document(new Object[] {"DocNumber", "ZO 2"}, item("ExternalId", "1", "Quantity", 1)), 1, 35);
        int payIn = save(document(new Object[] {"DocNumber", "KP 1"}, item("ExternalId", "2", "Quantity", 1)), 1, 40);
        JsonArray links = new JsonArray();
        links.add(item("Type", 21, "DocId", "1", "DocumentType", 1));
        // A Type 22 link points at the order; only this link is read back.
        links.add(item("Type", 22, "DocId", String.valueOf(order), "DocumentType", 35));
        Struct doc = document(new Object[] {"DocNumber", "FV 1", "issuedatetime", "2024-03-16 09:00:00", "ConnectedDocumentTable", links,
                "InvoiceVatConnectedToInactivePayInExternalId", String.valueOf(payIn)}, item("ExternalId", "1", "Quantity", 1));
        int invoice = DocumentSaver.saveDocumentLevel5(conn, doc, context(1, 31), false, new SaveOptions(false, 1), false).getInt("DocId");

        assertEquals(order, row("SELECT PowDokId FROM DokPowiazanie WHERE DokId = :p0 AND Typ = 22", invoice).getInt("PowDokId"));
        Struct stored = row("SELECT Opcja1, Zmiana FROM Dok WHERE DokId = :p0", order);
        // Saving the invoice also changes other documents: the linked order gets Opcja1 5 and a
        // non-null Zmiana, and the named pay-in gets Aktywny 0.
        assertEquals(5, stored.getInt("Opcja1"));
        assertTrue(stored.get("Zmiana") != null);
        assertEquals(0, row("SELECT Aktywny FROM Dok WHERE DokId = :p0", payIn).getInt("Aktywny"));
        assertEquals(1, row("SELECT COUNT(*) AS n FROM PozDok WHERE DokId = :p0", invoice).getInt("n"));
    }

    @Test
    void savesPriceLevelAndTargetShopDocuments() throws Exception {
        // One header shared by the three saves below, all naming target shop 11.
        Object[] header = {"DocNumber", "D 1", "issuedatetime", "2024-03-20 12:00:00", "TargetShopId", "11"};
        Struct level6 = DocumentSaver.saveDocumentLevel6(conn, document(header, item("ExternalId", "1", "Quantity", 1)), context(3, 52), false,
                new SaveOptions(false, 1));
        // This level-6 save stores price level 5.
        assertEquals(5, row("SELECT PoziomCen FROM Dok WHERE DokId = :p0", level6.getInt("DocId")).getInt("PoziomCen"));
        // a mini save takes the customer's level 6 and notifies the back office
        int priced = DocumentSaver.saveCustomerPricedDocument(conn, document(header, item("ExternalId", "1", "Quantity", 1)), context(3, 53), true,
                new SaveOptions(false, 4)).getInt("DocId");
        assertEquals(6, row("SELECT PoziomCen FROM Dok WHERE DokId = :p0", priced).getInt("PoziomCen"));
        assertEquals(4, row("SELECT Rodzaj FROM Powiadomienie WHERE DokId = :p0", priced).getInt("Rodzaj"));
        // a new number in the shop's month, for the target shop's warehouse; the customer's price level
        DocumentContext customer = new DocumentContext(3, 54, 7, LOG, true, 1, 100);
        int target = DocumentSaver.saveDocumentWithShopTarget(conn, document(header, item("ExternalId", "1", "Quantity", 1)), true, customer, false,
                new SaveOptions(true, 0)).getInt("DocId");
        Struct head = row("SELECT NrDok, PoziomCen FROM Dok WHERE DokId = :p0", target);
        assertEquals("3/03/2024/2", head.getString("NrDok"));
        assertEquals(3, head.getInt("PoziomCen"));
    }

    @Test
    void buildsReplicationPriceChangesAfterPurchase() throws Exception {
        // A purchase of good 3, whose seed purchase and warehouse prices are 10, at 12 with a base
        // price of 25, saved in the context of shop 2 (shop 11, warehouse 2).
        int id = save(document(new Object[] {"DocNumber", "PZ 2"},
                item("ExternalId", "3", "ExternalPossition", 1, "Quantity", 1, "PurchasePriceNetto", 12, "BasePrice", 25)), 2, 50);
        // Keys are upper case here, unlike in the saved documents, and the ids and position are
        // strings.
        Struct doc = document(new Object[] {"IsPending", 0, "SHOPNUMBER", 2, "DOCID", String.valueOf(id)},
                item("EXTERNALID", "3", "EXTERNALPOSSITION", "1", "RETAILPRICENETTO", "20.33", "CORRECTEDPURCHASEPRICENETTO", "12"));

        ArrayList<ReplicationPriceChange> changes = DocumentSaver.buildReplicationItems(conn, doc, id);

        assertEquals(1, changes.size());
        ReplicationPriceChange change = changes.get(0);
        assertEquals(3, change.itemId);
        assertAmount("12", change.purchasePrice.toBigDecimal());
        // The previous purchase price, 10, is the seed price of good 3.
        assertAmount("10", change.previousPurchasePrice.toBigDecimal());
        assertEquals(1, change.shops.size());
        assertEquals(2, change.shops.get(0).getShop().getWarehouseId()); // the purchase's shop
        // The purchase also rewrites Towar: CenaEw takes the purchase price of 12 instead of 10.
        Struct item = row("SELECT CenaEw, CenaDet FROM Towar WHERE TowId = :p0", 3);
        assertAmount("12", item.get("CenaEw"));
        assertAmount("25", item.get("CenaDet")); // the base price of the purchase line

        // an item that fails after another was changed keeps the record of the changed one
        doc.getArray("DocItems").add(item("EXTERNALID", "abc"));
        assertEquals(1, DocumentSaver.buildReplicationItems(conn, doc, id).size());
    }

    @Test
    void readsCentralShopId() throws Exception {
        // The seed configuration value is 1.
        assertEquals(1, DocumentSaver.readCentralShopId(conn));
        // A value of 9 throws, where 1 passes.
        sql("UPDATE Konfig SET Wartosc = '9' WHERE Klucz = 'CentralaDlaMiniMarketa'");
        assertThrows(DocumentException.class, () -> DocumentSaver.readCentralShopId(conn));
        sql("DELETE FROM Konfig WHERE Klucz = 'CentralaDlaMiniMarketa'");
        DocumentException missing = assertThrows(DocumentException.class, () -> DocumentSaver.readCentralShopId(conn));
        assertTrue(missing.getMessage().contains("CentralaDlaMiniMarketa"));
        // Puts the seed row back, because other tests read it.
        sql("INSERT INTO Konfig (Sekcja, Klucz, Wartosc) VALUES ('Firma', 'CentralaDlaMiniMarketa', '1')");
    }

    @Test
    void refusesBadDocuments() throws Exception {
        // Counts the documents first; every refused save below must leave this count unchanged.
        int before = row("SELECT COUNT(*) AS n FROM Dok").getInt("n");
        // A non-numeric id and an id with no matching good are both refused.
        assertThrows(DocumentException.class, () -> save(document(new Object[] {"DocNumber", "X"}, item("ExternalId", "abc", "Quantity", 1)), 1, 50));
        assertThrows(DocumentException.class, () -> save(document(new Object[] {"DocNumber", "X"}, item("ExternalId", "999", "Quantity", 1)), 1, 50));
        // an invoice without items is skipped
        Struct skipped = DocumentSaver.saveDocumentLevel5(conn, document(new Object[] {"issuedatetime", "2024-03-16 09:00:00"}), context(1, 31),
                false, new SaveOptions(false, 1), false);
        // The invoice without items comes back with Aktywny 0 instead of an exception.
        assertEquals(0, skipped.getInt("Aktywny"));
        // a failure inside the transaction rolls the invoice back
        Struct invoice = document(new Object[] {"DocNumber", "FV X", "issuedatetime", "2024-03-16 09:00:00", "InvoiceVatConnectedToInactivePayInExternalId", "abc"},
                item("ExternalId", "1", "Quantity", 1));
        // The non-numeric pay-in id throws; the count check at the end shows that no invoice row
        // stays.
        assertThrows(DocumentException.class, () -> DocumentSaver.saveDocumentLevel5(conn, invoice, context(1, 31), false, new SaveOptions(false, 1), false));
        // an order for a customer that is no shop, or a shop without a warehouse
        for (String customer : new String[] {"200", "102"}) {
            DocumentException ex = assertThrows(DocumentException.class, () -> DocumentSaver.saveOrderDocument(conn,
                    document(new Object[] {"DocNumber", "ZO X", "CustomerExternalId", customer}, item("ExternalId", "1", "Quantity", 1)),
                    context(1, 51), false, new SaveOptions(true, 0)));
            // Both refusals carry the same abort text in their messages.
            assertTrue(ex.getMessage().contains("Zapis dokumentu zostaje przerwany"), ex.getMessage());
        }
        // a commit that the database refuses fails the save
        sql("CREATE FUNCTION refuse() RETURNS trigger LANGUAGE plpgsql AS $$ BEGIN RAISE EXCEPTION 'odmowa'; END $$",
                "CREATE CONSTRAINT TRIGGER refuse_at_commit AFTER INSERT ON Dok DEFERRABLE INITIALLY DEFERRED FOR EACH ROW EXECUTE FUNCTION refuse()");
        try {
            assertThrows(DocumentException.class, () -> save(document(new Object[] {"DocNumber", "PZ 9"}, item("ExternalId", "1", "Quantity", 1)), 1, 50));
        } finally {
            // Dropped in finally, so a failed assertion cannot leave every later insert into Dok
            // failing.
            sql("DROP TRIGGER refuse_at_commit ON Dok", "DROP FUNCTION refuse()");
        }
        // All refusals above, including the failed commit, leave the number of Dok rows as it was.
        assertEquals(before, row("SELECT COUNT(*) AS n FROM Dok").getInt("n"));
    }

    @Test
    void sortsDocumentRowsByEachColumn() {
        List<Struct> rows = new ArrayList<Struct>();
        // Each column's values are spread so every sort gives a distinct order. Nulls sort first
        // when ascending: LastUpdate gives 1 (null), then 3, then 2. TotalVat is brutto minus
        // netto, 2.3, 1 and 5, so ascending gives 213. TotalNetto sorts as numbers: 10, 20, 30
        // gives 132.
        rows.add(item("DocId", 1, "Number", "N2", "Date", "2024-01-02", "LastUpdate", null, "Comment", "b", "OperatorName", null, "SenderName", "Zeta",
                "UpdatedByPcm", 2, "ShopNumber", 3, "TotalRetailNetto", "10", "TotalRetailBrutto", "12.3", "Type", "50", "Status", 1));
        rows.add(item("DocId", 2, "Number", "N1", "Date", "2024-01-03", "LastUpdate", "2024-02-01", "Comment", null, "OperatorName", "Ewa",
                "SenderName", null, "UpdatedByPcm", 0, "ShopNumber", 1, "TotalRetailNetto", "30", "TotalRetailBrutto", "31"));
        rows.add(item("DocId", 3, "Number", "N3", "Date", "2024-01-01", "LastUpdate", "2024-01-01", "Comment", "a", "OperatorName", "Adam",
                "SenderName", "Alfa", "UpdatedByPcm", 1, "ShopNumber", 2, "TotalRetailNetto", "20", "TotalRetailBrutto", "25"));
        DocumentTableModel model = new DocumentTableModel(rows);
        // Each entry pairs a sort column with the ascending DocId order; the descending order is
        // expected to be its exact reverse.
        String[][] expected = {{"DocNumber", "213"}, {"ReceiptDate", "312"}, {"LastUpdate", "132"}, {"Comment", "231"}, {"OperatorName", "132"},
                {"CustomerName", "231"}, {"Additional", "231"}, {"ShopNumber", "231"}, {"TotalNetto", "132"}, {"TotalBrutto", "132"}, {"TotalVat", "213"}};
        for (String[] column : expected) {
            model.sort(column[0], true);
            assertEquals(column[1], ids(model), column[0]);
            model.sort(column[0], false);
            assertEquals(new StringBuilder(column[1]).reverse().toString(), ids(model), column[0] + " desc");
        }
        // model.rows is in sorted order, so the record index is looked up; only row 1 has Status
        // 1, and its record reads Zatwierdzony.
        assertEquals("Zatwierdzony", model.records.get(model.rows.indexOf(rows.get(0))).getStatus());
    }

    static String ids(DocumentTableModel model) {
        String ids = "";
        for (int i = 0; i < model.rows.size(); i++) {
            // Joins the ids in the model's current row order, for example 213.
            ids += model.getId(i, "DocId");
        }
        return ids;
    }
}
