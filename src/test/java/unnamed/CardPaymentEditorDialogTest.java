/*
 * Shows a real dialog for each test and asks it questions through its public methods.
 * Cashier.press comes before each question with the button, and optionally the text, that answers
 * it, and Cashier.message reads what is shown. The tests cover every dialog type and input mode,
 * timeouts, and break listeners that end a wait. They also cover how editor locks and a finished
 * session decide whether Close and Cancel end the dialog.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.ACTION_DESTINATION;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.EVEAuthorityLevel;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.EVEDialogResult;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.EVEDialogType;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.EVEInputMode;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.IVEExtInfo;
import pl.com.galnolix.cardpayment.TCardPaymentFactory;

/** Each kind of question of the cashier's dialog, answered through its buttons (needs a display). */
class CardPaymentEditorDialogTest {

	/**
	 * A new dialog is shown before each test and disposed after, so no state carries over.
	 */
	CardPaymentEditorDialog dialog;

	@BeforeEach
	void show() {
		dialog = new CardPaymentEditorDialog();
		dialog.setVisible(true);
	}

	@AfterEach
	void close() {
		dialog.dispose();
	}

	IVEExtInfo ask(EVEDialogType type, String message, EVEInputMode mode, int timeout) {
		// ask fills the remaining arguments with fixed values and no break listener, and passes
		// the timeout through.
		return dialog.getExtInfo(type, "Pytanie", message, mode, 10, timeout, EVEAuthorityLevel.CUSTOMER, null);
	}

	@Test
	void messageAndYesNo() throws Exception {
		dialog.setMessage("Komunikacja z terminalem...");
		assertEquals("Komunikacja z terminalem...", Cashier.message());
		Cashier.press("Tak");
		assertTrue(dialog.getYesNo("Czy zapłata z wypłatą gotówki?"));
		assertEquals("Czy zapłata z wypłatą gotówki?", Cashier.message());
		Cashier.press("Nie");
		assertFalse(dialog.getInfo("Czy wydrukować kopię?").getResult());

		// The break listener ends an unanswered question as "no"; without a break, the answer counts.
		assertFalse(dialog.getYesNo("Czy podpis zgodny?", () -> true, ACTION_DESTINATION.CASHIER));
		Cashier.press("Tak");
		AtomicInteger polls = new AtomicInteger();
		// incrementAndGet() < 0 is never true, so this listener never breaks and the pressed Tak
		// decides. polls counts how often it was asked.
		assertTrue(dialog.getYesNo("Czy podpis zgodny?", () -> polls.incrementAndGet() < 0, ACTION_DESTINATION.CASHIER));
		// Ok is pressed first so the error box that follows is dismissed.
		Cashier.press("Ok");
		dialog.showErrorMessage("Brak połączenia", new Exception("timeout"));
		// The shown text is the message, a newline, then the exception's message.
		assertEquals("Brak połączenia\ntimeout", Cashier.message());
		// the listener of the answered question is not asked during later waits
		int answered = polls.get();
		// With nothing pressed, an Ok question with timeout 2 ends as Cancel.
		assertEquals(EVEDialogResult.Cancel, ask(EVEDialogType.Ok, "Czekam", EVEInputMode.None, 2).getDialogResult());
		assertEquals(answered, polls.get());
	}

	@Test
	void inputInEachMode() {
		// Each row holds the mode, the typed text and the expected result. In Amount mode 3.10
		// comes back as 3,10.
		String[][] cases = { { "Amount", "3.10", "3,10" }, { "Alpha", "Ala ma", "Ala ma" }, { "AlphaNum", "A1 b.,", "A1 b.," },
				{ "Num", "0123", "0123" }, { "Capital", "AB12", "AB12" }, { "None", "", "" } };
		for (String[] c : cases) {
			Cashier.press("Ok", c[1]);
			IVEExtInfo info = ask(EVEDialogType.OkCancel, "Podaj wartość", EVEInputMode.valueOf(c[0]), 0);
			assertEquals(EVEDialogResult.Ok, info.getDialogResult(), c[0]);
			assertEquals(c[2], info.getResultText(), c[0]);
		}
		// Text that fails the mode's check gives no answer, so the caller asks again.
		Cashier.press("Ok", "12a");
		IVEExtInfo info = ask(EVEDialogType.Ok, "Podaj numer", EVEInputMode.Num, 0);
		// The refused input gives result None and an empty text.
		assertEquals(EVEDialogResult.None, info.getDialogResult());
		assertEquals("", info.getResultText());
	}

	@Test
	void menuCancelTimeoutAndClose() {
		Cashier.press("Kredytowa");
		// Menu options come in the message, separated by semicolons, and the pressed option's
		// label is the result text.
		IVEExtInfo info = ask(EVEDialogType.Menu, "Debetowa;Kredytowa", EVEInputMode.None, 0);
		assertEquals(EVEDialogResult.Ok, info.getDialogResult());
		assertEquals("Kredytowa", info.getResultText());
		Cashier.press("Nie");
		assertEquals(EVEDialogResult.No, ask(EVEDialogType.YesNoCancel, "Czy?", EVEInputMode.None, 0).getDialogResult());

		Cashier.press("Anuluj");
		assertEquals(EVEDialogResult.Cancel, ask(EVEDialogType.Cancel, "Włóż kartę", EVEInputMode.None, 0).getDialogResult());
		assertTrue(dialog.isCanceled());
		// The next Ok question, with nothing pressed and timeout 1, also ends as Cancel.
		assertEquals(EVEDialogResult.Cancel, ask(EVEDialogType.Ok, "Czekam", EVEInputMode.None, 1).getDialogResult());
		// a card data wait ends when its break listener says so
		AtomicInteger polls = new AtomicInteger();
		assertEquals(EVEDialogResult.Cancel, dialog.getExtInfo(EVEDialogType.CardData, "Karta", "Przeciągnij kartę", EVEInputMode.None, 10, 5,
				EVEAuthorityLevel.CUSTOMER, () -> polls.incrementAndGet() > 0).getDialogResult());
		// The listener is true on its first call, so the card wait ends after exactly one poll.
		assertEquals(1, polls.get());

		// Close is disabled while the editor is locked, also by a lock right after an unlock; once
		// unlocked it closes the dialog.
		ICardPaymentEditor editor = TCardPaymentFactory.createCardPaymentEditor(ICardPaymentEditor.CP_Direction.CPD_Sale,
				false, AmountParser.ONE, AmountParser.ZERO, 0, 0, 0, "", null, "None", 0, null, null, null);
		// A sale editor on service None gives the dialog a session to lock, unlock and finish.
		dialog.attachEditor(editor);
		dialog.unlockEditor();
		dialog.lockEditor();
		Cashier.press("Zamknij");
		// The pause gives the ignored Close press time to be handled before the dialog is checked.
		NumberUtil.sleep(300);
		assertFalse(dialog.isFinished());
		dialog.unlockEditor();
		waitUntilFinished();
	}

	@Test
	void cancelClosesOnlyAFinishedSession() {
		ICardPaymentEditor editor = TCardPaymentFactory.createCardPaymentEditor(ICardPaymentEditor.CP_Direction.CPD_Sale,
				false, AmountParser.ONE, AmountParser.ZERO, 0, 0, 0, "", null, "None", 0, null, null, null);
		dialog.attachEditor(editor);
		Cashier.press("Anuluj");
		ask(EVEDialogType.Cancel, "Włóż kartę", EVEInputMode.None, 0);
		NumberUtil.sleep(200);
		// Cancel during an unfinished session leaves the dialog open.
		assertFalse(dialog.isFinished());
		// Once the session is marked finished, the second Cancel ends the dialog.
		editor.setSessionFinished(true);
		Cashier.press("Anuluj");
		ask(EVEDialogType.Cancel, "Wyjmij kartę", EVEInputMode.None, 0);
		waitUntilFinished();
	}

	void waitUntilFinished() {
		// Polls every 20 ms for up to 5 seconds, then asserts, so a dialog that never finishes
		// fails the test instead of hanging it.
		long end = System.currentTimeMillis() + 5000;
		while (!dialog.isFinished() && System.currentTimeMillis() < end) {
			NumberUtil.sleep(20);
		}
		assertTrue(dialog.isFinished());
	}
}
