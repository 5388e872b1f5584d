/*
 * Each test copies the bundled pcpos7.conf into a fresh folder, builds a TJNIMain on it and calls
 * its entry points. Every Cashier.press comes before the call whose question it answers. Results
 * are checked through the boolean returns, SpoofFiscalPrinter.txt and pcpos7_0.log in that folder.
 */
package pl.com.galnolix.jni;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.pcpos7.application.main.ApplicationMain;
import unnamed.Cashier;

/** The bridge as a native host drives it, with the shipped pcpos7.conf (CardPayment=None) and a cashier at the dialog. */
class TJNIMainTest {

	@TempDir
	Path dir;
	TJNIMain bridge;

	@BeforeEach
	void install() throws Exception {
		try (InputStream in = TJNIMainTest.class.getResourceAsStream("/pcpos7.conf")) {
			Files.copy(in, dir.resolve("pcpos7.conf"));
		}
		bridge = new TJNIMain(dir.toString());
	}

	String file(String name) throws Exception {
		return Files.readString(dir.resolve(name), StandardCharsets.UTF_8);
	}

	void setService(String name) throws Exception {
		Path conf = dir.resolve("pcpos7.conf");
		// Only the first CardPayment= value is replaced. Text with newlines also adds lines and
		// sections after it.
		Files.writeString(conf, file("pcpos7.conf").replaceFirst("CardPayment=\\w+", "CardPayment=" + name));
	}

	@Test
	void paymentIsWhatTheCashierAnswers() throws Exception {
		bridge.initialize();
		Cashier.press("Tak");
		assertTrue(bridge.processPayment("3.10"));
		// The amount is printed with a dot and two decimals.
		assertTrue(file("SpoofFiscalPrinter.txt").contains("<line>Sprzedaż na kwotę 3.10 zł</line>"));
		assertTrue(file("pcpos7_0.log").contains("CPD_Sale 3.10: zaakceptowana"));

		Cashier.press("Nie");
		// A comma amount is accepted. A declined payment prints nothing, which the missing 4.20
		// below shows.
		assertFalse(bridge.processPayment("4,20"));
		Cashier.press("Anuluj");
		assertFalse(bridge.processRefund("1.00"));
		assertFalse(file("SpoofFiscalPrinter.txt").contains("4.20"));
		// A cancelled operation is logged as rejected, with the reason in parentheses.
		assertTrue(file("pcpos7_0.log").contains("CPD_Refund 1.00: odrzucona (Operację anulowano.)"));
	}

	@Test
	void refundLastTransactionDayReportAndPairing() throws Exception {
		bridge.initialize();
		Cashier.press("Tak");
		assertTrue(bridge.processRefund("12.50"));
		Cashier.press("Tak");
		assertTrue(bridge.processLastTransaction());
		Cashier.press("Tak");
		assertTrue(bridge.processDayReport());
		Cashier.press("Tak");
		assertTrue(bridge.processPairing());
		String printed = file("SpoofFiscalPrinter.txt");
		// Each operation prints its own line inside line tags.
		for (String line : new String[] { "Zwrot na kwotę 12.50 zł", "Ostatnia transakcja", "Raport dobowy", "Parowanie terminala" }) {
			assertTrue(printed.contains("<line>" + line + "</line>"), line);
		}
	}

	@Test
	void reloadAndConfigurationReadTheFileAgain() throws Exception {
		bridge.initialize();
		// processReload reads the file again, so the new service applies without another
		// initialize.
		setService("Celto");
		bridge.processReload();
		Cashier.press("Tak");
		assertTrue(bridge.processPayment("2.00"));
		assertTrue(file("pcpos7_0.log").contains("Serwis płatniczy: Celto"));

		// The replacement appends a [PeP] section with PeP_Port after CardPayment=None.
		setService("None\n[PeP]\nPeP_Port=7001");
		bridge.processConfiguration();
		assertEquals("7001", ApplicationMain.getSettings().getParam("PeP", "PeP_Port", ""));
		// Running main on the same folder still leaves the bridge able to take a payment.
		TJNIMain.main(new String[] { dir.toString() });
		Cashier.press("Tak");
		assertTrue(bridge.processPayment("2.00"));
	}

	@Test
	void errorsReachTheCallerInAscii() throws Exception {
		// An unknown service name makes initialize throw, with a message in plain ASCII.
		setService("Celtoo");
		Exception e = assertThrows(Exception.class, bridge::initialize);
		assertEquals("Nie istnieje serwis kart platniczych o nazwie Celtoo", e.getMessage());

		// Without pcpos7.conf the printer defaults to RS232, whose native library is not there.
		Files.delete(dir.resolve("pcpos7.conf"));
		e = assertThrows(Exception.class, bridge::initialize);
		// The expected path joins the folder and the library name with a forward slash.
		assertEquals("Nie mozna zaladowac biblioteki portu szeregowego " + dir + "/TNativeSerialPort.dll", e.getMessage());
	}
}
