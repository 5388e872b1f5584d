/*
 * Drives ReceiptManager through whole sales against a PostgreSQL test database, with Person as the
 * ReceiptContext that answers its dialogs from a queue. setUp seeds products, extra codes and
 * stock once for the class, writes a configuration into the temporary directory and loads it with
 * ApplicationMain.configure, and each test then builds a fresh manager. Tests open a receipt, add
 * products, start payment and pay. They then check the manager's state, the saved rows read
 * through one, and the text written to the printer file. The database and the configuration are
 * shared by all tests, so rows from earlier tests stay in place.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Statement;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.pcpos7.application.main.ApplicationMain;

/** A self-checkout front end driving ReceiptManager over PostgreSQL, with a person answering its dialogs. */
class ReceiptManagerTest {

    /** Answers as the person at the self-checkout would: the planned answers in turn, and notes what was shown. */
    static class Person implements ReceiptContext {
        /**
         * Planned answers are taken in order, and poll gives null once the queue is empty.
         */
        final ArrayDeque<Object> answers = new ArrayDeque<>();
        /**
         * Every text shown is kept so tests can check which prompts appeared.
         */
        final List<String> seen = new ArrayList<>();

        public String getLanguage() {
            return "pl";
        }

        public String getAssistantLanguage() {
            return "pl";
        }

        public Object showDialog(MessageType type, ResponseType response, DialogTarget target, String text, boolean modal) {
            seen.add(text);
            // A dialog that expects no response takes nothing from the queue, so informational
            // messages do not use up planned answers.
            return response == ResponseType.None ? null : answers.poll();
        }

        public Object showChoiceDialog(MessageType type, ResponseType response, DialogTarget target, String text,
                String choices, boolean modal) {
            // Choices are separated by semicolons, so with nothing planned "A;B;C" gives index 2.
            seen.add(text + " [" + choices + "]");
            // With nothing planned the person gives up: the last choice.
            return answers.isEmpty() ? choices.split(";").length - 1 : answers.poll();
        }
    }

    /**
     * The directory is shared by the class and holds both configuration files and the printer
     * output file.
     */
    @TempDir
    static Path dir;
    static SqlConnection db;
    Person person = new Person();
    ReceiptManager rm;

    @BeforeAll
    static void setUp() throws Exception {
        db = TestDb.postgres("receipt_test");
        try (Statement st = db.getConnection().createStatement()) {
            // Prices used below are Chleb 3.50, Mleko 2.00, Ser 10.50 and Kawa 10.01. Code 5900009
            // sells Mleko with quantity 6, 12.00 in all, and 2900001 maps to Chleb with quantity
            // 0.
            st.execute("INSERT INTO Product (ProductId, Barcode, Name, Unit, Price, TaxRate, TaxSymbol, Catalog) VALUES"
                    + " (1, '5900001', 'Chleb', 'szt', 3.50, 5, 'C', 'K-1'), (2, '5900002', 'Mleko', 'szt', 2.00, 5, 'C', 'K-2'),"
                    + " (3, '5900003', 'Ser', 'szt', 10.50, 5, 'C', 'K-3'), (4, '5900004', 'Kawa', 'szt', 10.01, 5, 'C', 'K-4');"
                    + "INSERT INTO ProductCode (Code, ProductId, Quantity) VALUES ('5900009', 2, 6), ('2900001', 1, 0);"
                    + "INSERT INTO Stock (ProductId, Quantity) VALUES (1, 10), (2, 20), (3, 5), (4, 5)");
        }
        Path conf = dir.resolve("pcpos7.conf");
        // POS Id 3 reappears as PosId in the saved payment, and Printer File sends printouts to
        // printer.txt, which the tests read back.
        Files.write(conf, Arrays.asList("[Database]", "Url=" + TestDb.PG + "receipt_test", "User=postgres",
                "Password=postgres", "[POS]", "Id=3", "ConfirmSave=1", "[PCLoyalty]", "Enabled=1", "[Printer]",
                "File=" + dir.resolve("printer.txt")));
        ApplicationMain.configure(conf.toString());
    }

    @BeforeEach
    void manager() {
        // A new manager on a new Person per test means queued answers and seen texts do not carry
        // over between tests.
        rm = new ReceiptManager(person, new CardPaymentLog(Logger.getLogger("receipt-test")), "K1");
    }

    static Amount a(String v) {
        return AmountParser.parse(v);
    }

    BigDecimal one(String sql) throws Exception {
        // The query runs without parameters and reads the column aliased v, so every query here
        // names its single result v.
        return SqlParam.querySingle(db, sql, new ArrayList<>(), null, false).getDecimal("v");
    }

    /** The 1-based number of the payment form with this name, as the front end numbers them. */
    int form(String name) {
        // Forms are rebuilt from the current settings on each call, so after reconfiguration a
        // name resolves against the new configuration.
        PaymentForms forms = ReceiptManagerTest.forms();
        for (int i = 0; i < forms.size(); i++) {
            if (forms.get(i, false).getName().equals(name)) {
                return i + 1;
            }
        }
        // An unknown name fails the test with that name as the message.
        throw new AssertionError(name);
    }

    static PaymentForms forms() {
        try {
            return SaleFactory.createPaymentForms(ApplicationContext.getSettings().getPosConfig(), true,
                    ApplicationContext.getCardPaymentManager().getRegisteredServices(),
                    ApplicationContext.getCouponServiceRegistry().getServices());
        } catch (PaymentFormsException e) {
            // The checked exception becomes an AssertionError so callers need not declare it.
            throw new AssertionError(e);
        }
    }

    @Test
    void twoProductsPaidInCashWithChangeAreSaved() throws Exception {
        rm.openReceipt();
        ItemReceipt bread = rm.addProduct("", "5900001", "", "");
        // The first argument finds a product by catalog code and the second by barcode, so K-2 is
        // Mleko.
        ItemReceipt milk = rm.addProduct("K-2", "", "", "");
        assertEquals("Chleb", bread.getName());
        assertEquals(0, a("3.50").compareTo(bread.getValue()));
        assertEquals("C", milk.getTaxSymbol());
        rm.startPayment();
        assertEquals(ReceiptStatus.PAYMENT, rm.getReceiptState().getStatus());

        // 5.50 due; the customer pays 6.00 of a 10.00 note and confirms the save.
        rm.addPayment(form("Gotówka"), 1, "6.00", "10.00");
        person.answers.add(0);
        ReceiptState state = rm.getReceiptState();

        assertEquals(ReceiptStatus.COMPLETED, state.getStatus());
        // Change on the state is tendered minus due, 10.00 − 5.50 = 4.50, while the payment row
        // stores 6.00 with 0.50 over the due amount.
        assertEquals(0, a("4.50").compareTo(state.getChange()));
        assertEquals(0, a("5.50").compareTo(state.getTotalValue()));
        int id = state.getTransactionId();
        // The saved receipt must exist with status 2 and a 5.50 total, two lines, and a payment
        // row under POS 3.
        assertEquals(0, new BigDecimal("5.50").compareTo(one("SELECT Total AS v FROM SaleReceipt WHERE Status = 2 AND ReceiptId = " + id)));
        assertEquals(0, new BigDecimal(2).compareTo(one("SELECT COUNT(*) AS v FROM SaleReceiptLine WHERE ReceiptId = " + id)));
        assertEquals(0, new BigDecimal("6.00").compareTo(one("SELECT Value AS v FROM ReceiptPayment WHERE PosId = 3 AND ReceiptId = " + id)));
        assertEquals(0, new BigDecimal("0.50").compareTo(one("SELECT Change AS v FROM ReceiptPayment WHERE ReceiptId = " + id)));
        assertTrue(person.seen.stream().anyMatch(t -> t.startsWith("Zapisać paragon nr ")), person.seen.toString());
        // After saving, the manager is back to IDLE without another call.
        assertEquals(ReceiptStatus.IDLE, rm.getReceiptState().getStatus());
    }

    @Test
    void cardPaymentGoesThroughTheSpoofService() throws Exception {
        rm.openReceipt();
        // Six Mleko units through the extra code make 12.00.
        rm.addProduct("", "5900009", "", "");
        rm.startPayment();

        // The person first cancels at the terminal's question, then confirms the payment.
        person.answers.add(2);
        Exception e = assertThrows(Exception.class, () -> rm.addPayment(form("Karta"), 1, "0", "0"));
        assertEquals("Anulowano płatność", e.getMessage());
        person.answers.add(0);
        PaymentReceipt paid = rm.addPayment(form("Karta"), 1, "0", "0");
        person.answers.add(0);

        // The card pays the whole 12.00, and the terminal's acceptance text reaches the printer
        // file.
        assertEquals(0, a("12.00").compareTo(paid.getAmount()));
        assertEquals(ReceiptStatus.COMPLETED, rm.getReceiptState().getStatus());
        assertTrue(new String(Files.readAllBytes(dir.resolve("printer.txt")), "UTF-8").contains("Operacja zaakceptowana"));
    }

    @Test
    void cardPaymentGoesThroughTheConfiguredPepTerminal() throws Exception {
        // Port 0 lets the system pick a free port, which is released at once so the terminal can
        // take it.
        int port;
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Path conf = dir.resolve("pep").resolve("pcpos7.conf");
        Files.createDirectories(conf.getParent());
        // The copy keeps the base configuration and adds the card payment choice and the
        // terminal's port, retry delay and read timeout.
        Files.write(conf, Files.readString(dir.resolve("pcpos7.conf")).concat("[Application]\nCardPayment=PeP\n[UposEft]\nPeP_Port="
                + port + "\nPeP_RetryDelay=10\nPeP_ReadTimeout=5000\n").getBytes("UTF-8"));
        ApplicationMain.configure(conf.toString());
        try (PepTerminal terminal = new PepTerminal(conf.toString())) {
            // The terminal runs on its own thread and is closed by try-with-resources when the
            // test ends.
            new Thread(terminal).start();
            // The manager is built only after the new configuration is loaded.
            rm = new ReceiptManager(person, new CardPaymentLog(Logger.getLogger("receipt-test")), "K1");
            rm.openReceipt();
            rm.addProduct("", "5900002", "", "");
            rm.addProduct("", "5900003", "", "");
            rm.startPayment();
            rm.addPayment(form("Karta"), 1, "0", "0");
            person.answers.add(0);
            int id = rm.getReceiptState().getTransactionId();
            // 2.00 + 10.50 = 12.50 is paid by card and saved.
            assertEquals(0, new BigDecimal("12.50").compareTo(one("SELECT Value AS v FROM ReceiptPayment WHERE ReceiptId = " + id)));
            assertTrue(new String(Files.readAllBytes(dir.resolve("printer.txt")), "UTF-8").contains("KWOTA: 12.50 PLN\nTRANSAKCJA ZAAKCEPTOWANA"));

            rm.openReceipt();
            rm.addProduct("", "5900002", "", "");
            rm.addProduct("", "5900004", "", "");
            rm.startPayment();
            // 2.00 + 10.01 = 12.01 is refused by the terminal, so the amount due stays 12.01 and
            // cash then covers it exactly.
            Exception e = assertThrows(Exception.class, () -> rm.addPayment(form("Karta"), 1, "0", "0"));
            assertEquals("Transakcja odrzucona. Przez centrum autoryzacyjne.", e.getMessage());
            assertEquals(0, a("12.01").compareTo(rm.getReceiptState().getAmountDue()));
            rm.addPayment(form("Gotówka"), 2, "12.01", "12.01");
            person.answers.add(0);
            assertEquals(ReceiptStatus.COMPLETED, rm.getReceiptState().getStatus());
        } finally {
            // Restoring the class configuration lets later tests run without the terminal
            // settings.
            ApplicationMain.configure(dir.resolve("pcpos7.conf").toString());
        }
    }

    @Test
    void loyaltyCouponPaysOnceAndClearingPaymentsReleasesIt() throws Exception {
        // The coupon is worth 2.00 and is issued before the sale.
        ApplicationContext.getLoyaltyModule().getService().issueCoupon("BON-7", a("2.00"));
        rm.openReceipt();
        rm.addProduct("", "5900001", "", "");
        rm.startPayment();

        // The coupon code is the answer to the payment's prompt, and 3.50 − 2.00 leaves 1.50.
        person.answers.add("BON-7");
        rm.addPayment(form("Bon PCLCouponsPmtService"), 1, "0", "0");
        assertEquals(0, a("1.50").compareTo(rm.getReceiptState().getAmountDue()));
        person.answers.add("BON-7");
        // Using the same coupon a second time on one receipt is refused.
        Exception e = assertThrows(Exception.class, () -> rm.addPayment(form("Bon PCLCouponsPmtService"), 2, "0", "0"));
        assertTrue(e.getMessage().startsWith("Bon niezaakceptowany."), e.getMessage());

        // Clearing payments brings the due back to 3.50, reopens the receipt and frees the coupon,
        // which then pays 2.00 again.
        rm.clearPayments();
        ReceiptState state = rm.getReceiptState();
        assertEquals(0, a("3.50").compareTo(state.getAmountDue()));
        assertTrue(state.getPayments().isEmpty());
        assertEquals(ReceiptStatus.OPEN, state.getStatus());
        person.answers.add("BON-7");
        rm.addPayment(form("Bon PCLCouponsPmtService"), 3, "0", "0");
        assertEquals(0, a("1.50").compareTo(rm.getReceiptState().getAmountDue()));
    }

    @Test
    void removedItemLeavesTheReceipt() throws Exception {
        rm.openReceipt();
        // Bread scanned by the coupon code printed on it.
        ItemReceipt bread = rm.addProduct("", "2900001", "", "");
        // Chleb entered by this code comes with a discount of one.
        assertEquals(0, AmountParser.ONE.compareTo(bread.getDiscount()));
        // The fourth argument gives Mleko a quantity of 3, 6.00 in all, which is all that remains
        // once Chleb is removed by its id.
        rm.addProduct("", "5900002", "", "3");
        rm.removeItem(String.valueOf(bread.getId()));

        ReceiptState state = rm.getReceiptState();
        assertEquals(1, state.getItems().size());
        assertEquals(0, a("6.00").compareTo(state.getTotalValue()));
        assertEquals(0, a("3").compareTo(state.getTotalQuantity()));
    }

    @Test
    void taxIdOpensTheReceiptAndIsPrinted() throws Exception {
        // A tax id that fails the check is refused with this message. The valid one opens the
        // receipt, since addProduct follows without openReceipt.
        Exception e = assertThrows(Exception.class, () -> rm.setTaxId("1111111112"));
        assertEquals("NIP niepoprawny", e.getMessage());
        rm.setTaxId("1111111111");
        rm.addProduct("", "5900001", "", "");

        String content = rm.printReceipt("Kasa").getContent();
        assertTrue(content.contains("NIP nabywcy 1111111111"), content);
        // The printer file holds the content under a [Kasa] header line.
        assertTrue(new String(Files.readAllBytes(dir.resolve("printer.txt")), "UTF-8").contains("[Kasa]\n" + content));
    }

    @Test
    void closingWithoutPaymentCancelsTheReceipt() throws Exception {
        rm.openReceipt();
        rm.addProduct("", "5900001", "", "");
        int id = rm.getReceiptState().getTransactionId();
        // With nothing paid, closing returns the manager to IDLE and leaves the receipt row with
        // status 3.
        rm.closeReceipt(true);

        assertEquals(ReceiptStatus.IDLE, rm.getReceiptState().getStatus());
        assertEquals(0, new BigDecimal(3).compareTo(one("SELECT Status AS v FROM SaleReceipt WHERE ReceiptId = " + id)));
    }

    @Test
    void unknownCodeAndPaymentBeforeAnyProductAreRefused() throws Exception {
        // Before openReceipt even an unknown code fails on the closed receipt, not on the lookup.
        Exception e = assertThrows(Exception.class, () -> rm.addProduct("", "000", "", ""));
        assertEquals("Paragon nie jest otwarty", e.getMessage());
        rm.openReceipt();
        e = assertThrows(Exception.class, () -> rm.addProduct("", "000", "", ""));
        assertEquals("Brak towaru o podanym kodzie", e.getMessage());
        e = assertThrows(Exception.class, () -> rm.addPayment(form("Gotówka"), 1, "5.00", "5.00"));
        // With no products nothing is due, so any payment is refused.
        assertEquals("Wartość płatności pokrywa wartość paragonu", e.getMessage());
    }
}
