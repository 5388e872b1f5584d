/*
 * Tests the card payment service factory by creating services by name and running a sale of 2.50
 * through each. Dynamic proxies play the print container and the cashier. The printer proxy
 * appends every slip's lines to the shared printed list, which grows across all pay calls in one
 * test, so later assertions index past earlier slips. pay builds a sale editor, runs
 * executePayment with a cashier that answers getExtInfo with the given state, requires the session
 * to be finished, and returns whether the payment was accepted.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentPrintContainer;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.cardpayment.TCardPaymentFactory;

class CardPaymentServiceFactoryTest {

	/**
	 * Holds slip lines in print order across every payment of one test; JUnit creates a new test
	 * instance per test method by default, so the list starts empty in each test.
	 */
	final List<String> printed = new ArrayList<>();

	/** A print container that keeps the lines of each slip. */
	@SuppressWarnings("unchecked")
	final ICardPaymentPrintContainer printer = (ICardPaymentPrintContainer) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { ICardPaymentPrintContainer.class }, (p, m, args) -> {
				// Only printSlip is recorded, and its second argument is read as the slip's lines;
				// every other call returns null.
				if (m.getName().equals("printSlip")) {
					printed.addAll((List<String>) args[1]);
				}
				return null;
			});

	/** A cashier who answers every question of the transaction with state. */
	ICardPaymentVisualEditorListener cashier(EditorState state) {
		return (ICardPaymentVisualEditorListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ICardPaymentVisualEditorListener.class },
				(p, m, args) -> m.getName().equals("getExtInfo") ? new ExtInfoResult(null, state, "") : null);
	}

	ICardPaymentService create(String type) throws Exception {
		// Only the type name, a directory path, an empty string and the printer are given; every
		// other collaborator is null.
		return CardPaymentServiceFactory.createService(type, "/tmp/pos", "", null, null, null, printer, null, null, null, null);
	}

	boolean pay(ICardPaymentService service, EditorState answer) {
		// A sale of 2.50 with a zero second amount; the 2.50 is what the second slip line of the
		// first test reports.
		ICardPaymentEditor editor = TCardPaymentFactory.createCardPaymentEditor(ICardPaymentEditor.CP_Direction.CPD_Sale, false,
				AmountParser.parse("2.50"), AmountParser.ZERO, 1, 2, 0, "", null, "", 3, null, null, null);
		service.createTransaction(cashier(answer)).executePayment(editor);
		assertTrue(editor.isSessionFinished());
		return editor.isAcceptance();
	}

	@Test
	void noneAndAStandInRunTheirTransactionsThroughTheCashier() throws Exception {
		assertTrue(pay(create("None"), EditorState.YES));
		assertEquals("Serwis testowy (bez terminala)", printed.get(0));
		assertEquals("Sprzedaż na kwotę 2.50 zł", printed.get(1));
		assertFalse(pay(create("None"), EditorState.NO));
		// Each payment through the None service prints two lines, so two payments make four, and
		// the next service's slip therefore starts at index 4.
		assertEquals(4, printed.size());

		assertTrue(pay(create("FirstData"), EditorState.YES));
		assertEquals("FirstData - serwis zastępczy (bez terminala)", printed.get(4));
		// A CANCEL answer ends the session without acceptance, the same as NO.
		assertFalse(pay(create("UposEMV3"), EditorState.CANCEL));
	}

	@Test
	void anUnknownNameIsRefused() {
		for (String name : new String[] { "Celto2", "upos" }) {
			// The whole message is compared, and it ends with the asked name; a lower-case,
			// shortened name is refused as well.
			Exception e = assertThrows(Exception.class, () -> create(name));
			assertEquals("Nie istnieje serwis kart płatniczych o nazwie " + name, e.getMessage());
		}
	}
}
