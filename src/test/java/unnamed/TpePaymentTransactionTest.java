/*
 * Runs PeP card transactions end to end. start writes a pcpos7.conf with a chosen port and
 * settings and can start a PepTerminal on it in its own thread. run builds an editor, creates a
 * PeP service from the file's UposEft section, executes the payment on the calling thread and
 * hands back the editor for checking. Slips and reports go to the printer proxy, which records
 * them in printed; the cashier proxy records messages and answers yes/no questions from answer.
 * start must come before run, and stop closes the terminal after each test.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentEditor.CP_Direction;
import pl.com.galnolix.cardpayment.ICardPaymentPrintContainer;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.IVEShouldBreakListener;
import pl.com.galnolix.cardpayment.TCardPaymentDailyReportData;
import pl.com.galnolix.cardpayment.TCardPaymentFactory;
import pl.com.galnolix.cardpayment.TTag;
import pl.com.galnolix.jni.TJNIMain;

/** PeP transactions against the stand-in terminal, with a scripted cashier and a recording printer. */
class TpePaymentTransactionTest {

	/**
	 * A per-test folder holding the config, the card report XML and the printer file written
	 * through TJNIMain.
	 */
	@TempDir
	Path dir;
	PepTerminal terminal;
	final List<String> printed = new ArrayList<>();
	final List<String> messages = new ArrayList<>();
	/** The cashier's answer to yes/no questions; null never answers. */
	Boolean answer = true;

	/**
	 * Records printSlip as the slip type, plus " copy" when its third argument is true, followed
	 * by its lines; a daily report is recorded as "REPORT" and its lines. Every other call is
	 * ignored.
	 */
	@SuppressWarnings("unchecked")
	final ICardPaymentPrintContainer printer = (ICardPaymentPrintContainer) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { ICardPaymentPrintContainer.class }, (p, m, args) -> {
				if (m.getName().equals("printSlip")) {
					printed.add(args[0] + (Boolean.TRUE.equals(args[2]) ? " copy" : "") + "\n" + String.join("\n", (List<String>) args[1]));
				} else if (m.getName().equals("printCardPaymentDailyReport")) {
					printed.add("REPORT\n" + String.join("\n", ((TCardPaymentDailyReportData.TEFTDailyReportPrintableData) args[0]).getLines()));
				}
				return null;
			});

	/**
	 * setMessage calls are recorded. getYesNo polls answer every 10 ms while it is null, until the
	 * listener passed as its second argument asks to break, and then gives false. Other calls
	 * return false where a boolean is due and null elsewhere.
	 */
	final ICardPaymentVisualEditorListener cashier = (ICardPaymentVisualEditorListener) Proxy.newProxyInstance(
			getClass().getClassLoader(), new Class<?>[] { ICardPaymentVisualEditorListener.class }, (p, m, args) -> {
				if (m.getName().equals("setMessage")) {
					messages.add((String) args[0]);
				} else if (m.getName().equals("getYesNo")) {
					while (answer == null && !((IVEShouldBreakListener) args[1]).shouldBreak()) {
						NumberUtil.sleep(10);
					}
					return answer != null && answer;
				}
				return m.getReturnType() == boolean.class ? false : null;
			});

	/**
	 * Binding port 0 and closing at once gives a port that was free but is not held, so a test
	 * that starts no terminal has nothing listening there. The extra settings are appended last
	 * and so fall in the UposEft section.
	 */
	int start(boolean standIn, String... settings) throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Files.writeString(dir.resolve("pcpos7.conf"), "[Application]\nCardPayment=PeP\n[PrimaryFiscalPrinterParams]\nConnectionType=TCP\n"
				+ "[UposEft]\nPeP_Port=" + port + "\nPeP_RetryDelay=10\nPeP_TransactionTimeout=300\nPeP_ReadTimeout=5000\n"
				+ String.join("\n", settings));
		if (standIn) {
			// The terminal reads the same file, so it listens on the port the service will call.
			terminal = new PepTerminal(dir.resolve("pcpos7.conf").toString());
			new Thread(terminal).start();
		}
		return port;
	}

	@AfterEach
	void stop() throws Exception {
		if (terminal != null) {
			terminal.close();
		}
	}

	ICardPaymentEditor run(CP_Direction direction, String amount) {
		// A new config, editor and service are built on every call, so one test can run several
		// transactions against the same terminal.
		CardPaymentConfig cfg = ConfigLoader.loadSection(ConfigLoader.load(dir.resolve("pcpos7.conf").toString()), "UposEft");
		Logger logger = Logger.getLogger("pep-test");
		// Keeps the transaction log off the console.
		logger.setUseParentHandlers(false);
		CardPaymentLog log = new CardPaymentLog(logger);
		ICardPaymentEditor editor = TCardPaymentFactory.createCardPaymentEditor(direction, false, AmountParser.parse(amount),
				AmountParser.ZERO, 1, 2, 0, "", null, "PeP", 3, null, null, null);
		PepServiceFactory.createService(null, cfg, null, printer, log, log, false, dir.resolve("cardReports").toString(), null, null)
				.createTransaction(cashier).executePayment(editor);
		return editor;
	}

	@Test
	void approvedSalePrintsThePinSlip() throws Exception {
		start(true);
		// 12.50 is approved by PIN and gives exactly one slip.
		assertTrue(run(CP_Direction.CPD_Sale, "12.50").isAcceptance());
		assertEquals(1, printed.size());
		assertTrue(printed.get(0).startsWith("PIN\nSPRZEDAŻ\n"), printed.get(0));
		assertTrue(printed.get(0).contains("KWOTA: 12.50 PLN\nTRANSAKCJA ZAAKCEPTOWANA\nZatwierdzono kodem PIN"), printed.get(0));
	}

	@Test
	void declinesAndUnknownEndCodesGiveTheirText() throws Exception {
		start(true);
		// Each amount leads the terminal to a different end code; 12.04 expects a text built from
		// the bare code number, 4.
		String[][] cases = { { "12.01", "Transakcja odrzucona. Przez centrum autoryzacyjne." },
				{ "12.07", "Transakcja odrzucona – użyto karty FleetCor." }, { "12.04", "Transakcja przerwana. Kod błędu: 4" } };
		for (String[] c : cases) {
			ICardPaymentEditor editor = run(CP_Direction.CPD_Sale, c[0]);
			assertFalse(editor.isAcceptance());
			assertEquals(c[1], editor.getDeclinedMessage());
			// The decline text also reaches the cashier as the last message, and it ends the
			// DECLINE slip.
			assertEquals(c[1], messages.get(messages.size() - 1));
			assertTrue(printed.get(printed.size() - 1).startsWith("DECLINE\n"));
			assertTrue(printed.get(printed.size() - 1).endsWith("TRANSAKCJA ODRZUCONA\n" + c[1]), printed.get(printed.size() - 1));
		}
	}

	@Test
	void cashierQuestionIsAnsweredOrTimesOut() throws Exception {
		start(true);
		// With the cashier answering yes, 150.70 ends with a SIGNATURE slip; answering no then
		// declines 12.70.
		assertTrue(run(CP_Direction.CPD_Sale, "150.70").isAcceptance());
		assertTrue(printed.get(0).startsWith("SIGNATURE\n"), printed.get(0));
		answer = false;
		assertEquals("Transakcja odrzucona - inna przyczyna.", run(CP_Direction.CPD_Sale, "12.70").getDeclinedMessage());
		// Unanswered, the question outlasts PeP_TransactionTimeout.
		answer = null;
		assertEquals("Przekroczony czas oczekiwania na odpowiedź terminala.", run(CP_Direction.CPD_Sale, "12.70").getDeclinedMessage());
	}

	@Test
	void questionEndedTogetherWithTheEndMessageDeclinesAtOnce() throws Exception {
		int port = start(false);
		// Since start(false) started no terminal, this hand-written server on the same port plays
		// the terminal.
		try (ServerSocket server = new ServerSocket(port, 1, java.net.InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (java.net.Socket socket = server.accept()) {
					TerminalLink tl = new TerminalLink(socket, "windows-1250");
					// It reads the POS's request and answers with a cashier question.
					tl.receive();
					tl.send(tl.buildMessage(MessageDirection.UP1_toPC, MessageType.tt_01CardPayment, OperationCode.op_70CashierDialog, "1",
							TTag.createANValue((byte) 0xDF, (byte) 0x60, "Czy klient okazał dokument?", "windows-1250")));
					NumberUtil.sleep(300);
					java.io.ByteArrayOutputStream both = new java.io.ByteArrayOutputStream();
					// After 300 ms the question's end and the transaction's end go out in one
					// write, so the POS receives both together.
					both.writeBytes(tl.buildMessage(MessageDirection.UP1_toPC, MessageType.tt_01CardPayment, OperationCode.op_71CashierDialogResult, "0"));
					both.writeBytes(tl.buildMessage(MessageDirection.UP1_toPC, MessageType.tt_01CardPayment, OperationCode.op_51EndTransaction, "2"));
					tl.send(both.toByteArray());
					tl.receive();
				} catch (Exception e) {
					// the POS closed the link
				}
			}).start();
			// The cashier never answers, so only the messages from the server can close the
			// question.
			answer = null;
			long begin = System.currentTimeMillis();
			assertEquals("Transakcja odrzucona - inna przyczyna.", run(CP_Direction.CPD_Sale, "12.70").getDeclinedMessage());
			// Declining in under 4 seconds shows the POS did not wait on the unanswered question.
			assertTrue(System.currentTimeMillis() - begin < 4000);
		}
	}

	@Test
	@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void cashbackPromptCancelledEmptyGoesOnAsAPlainSale() throws Exception {
		start(true, "PeP_Cashback=T");
		TJNIMain.main(new String[] { dir.toString() });
		TJNIMain bridge = new TJNIMain(dir.toString());
		bridge.initialize();
		// From another thread, while processPayment waits, presses "Tak" at the cashback prompt
		// and then "Anuluj" with the amount left empty.
		new Thread(() -> {
			try {
				Cashier.press("Tak").join();
				Cashier.press("Anuluj").join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}).start();
		assertTrue(bridge.processPayment("12.50"));
		// The slip carries 12.50 alone, with no cashback added.
		String slip = Files.readString(dir.resolve("SpoofFiscalPrinter.txt"), StandardCharsets.UTF_8);
		assertTrue(slip.contains("<line>KWOTA: 12.50 PLN</line>"), slip);
		bridge.dispose();
	}

	@Test
	void refundThenLastTransactionReprintsIt() throws Exception {
		start(true);
		assertTrue(run(CP_Direction.CPD_Refund, "20.00").isAcceptance());
		assertTrue(run(CP_Direction.CPD_LastTransaction, "0").isAcceptance());
		// The two slips are the refund's and its reprint; substring(4) cuts "PIN\n" from the first
		// so its rest can be compared after the copy header.
		assertEquals(2, printed.size());
		assertTrue(printed.get(0).startsWith("PIN\nZWROT\n"), printed.get(0));
		// The reprint is the refund's slip again, headed as a copy.
		assertEquals("PIN copy\n*** KOPIA ***\n" + printed.get(0).substring(4), printed.get(1));
	}

	@Test
	void dayReportWritesTheXmlAndPrintsIt() throws Exception {
		start(true);
		assertTrue(run(CP_Direction.CPD_Sale, "12.50").isAcceptance());
		assertTrue(run(CP_Direction.CPD_DayReport, "0").isAcceptance());
		assertEquals("Pobieranie raportu zamknięcia dnia zakończone.", messages.get(messages.size() - 1));
		List<Path> files;
		try (var list = Files.list(dir.resolve("cardReports"))) {
			files = list.toList();
		}
		// Exactly one report file, in the cardReports folder given to the service.
		assertEquals(1, files.size());
		String xml = Files.readString(files.get(0), StandardCharsets.UTF_8);
		assertTrue(xml.contains("amount=\"12.50\"") && xml.contains("type=\"SALE\"") && xml.contains("tid=\"10203040\""), xml);
		// Index 0 is the sale's slip, so the report is at index 1.
		assertTrue(printed.get(1).startsWith("REPORT\nRAPORT ZAMKNIĘCIA DNIA\n"));
		assertTrue(printed.get(1).contains("SPRZEDAŻ: 1 szt., suma 12.50"), printed.get(1));
	}

	@Test
	void aTerminalNotListeningDeclines() throws Exception {
		int port = start(false);
		// No terminal was started, so connecting to the port fails, and the message names the host
		// and port.
		ICardPaymentEditor editor = run(CP_Direction.CPD_Sale, "12.50");
		assertFalse(editor.isAcceptance());
		assertTrue(editor.getDeclinedMessage().startsWith("Brak połączenia z terminalem 127.0.0.1:" + port), editor.getDeclinedMessage());
	}

	@Test
	void paymentThroughTheBridgePrintsOnTheFiscalPrinter() throws Exception {
		start(true);
		TJNIMain.main(new String[] { dir.toString() });
		TJNIMain bridge = new TJNIMain(dir.toString());
		bridge.initialize();
		// Through TJNIMain the PIN slip goes to the printer file in the temp folder rather than to
		// the proxy.
		assertTrue(bridge.processPayment("12.50"));
		String slip = Files.readString(dir.resolve("SpoofFiscalPrinter.txt"), StandardCharsets.UTF_8);
		assertTrue(slip.contains("type=\"PIN\"") && slip.contains("<line>KWOTA: 12.50 PLN</line>"), slip);
		bridge.dispose();
	}
}
