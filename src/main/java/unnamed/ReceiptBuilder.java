/*
 * Gathers what a card transaction produced and turns it into printable slip lines. Terminal
 * messages feed their tags into one map keyed by field number, while the decline reason and the
 * final flag set the result. getLines prints everything in a fixed order. It takes the till
 * numbers from the editor, and also uses the editor for the total when DF02 is missing and for the
 * title when DF01 is.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.TTag;

/**
 * The lines of a card slip: the operation and numbers of the editor, the data of the terminal's
 * messages (a later tag replaces an earlier one) and the result.
 */
class ReceiptBuilder {

	private final ICardPaymentEditor editor;
	private final Map<Integer, TTag> tags = new HashMap<>();
	private boolean approved;
	private String declineReason;

	ReceiptBuilder(ICardPaymentEditor editor) {
		this.editor = editor;
	}

	/** isFinal marks the message that ends an approved transaction, or the record of one. */
	void addTerminalMessage(TerminalMessage message, boolean isFinal) {
		for (TTag tag : message.tags) {
			tags.put(tag.getField(), tag);
		}
		// Once a final message is seen the slip stays approved; later messages cannot clear it.
		approved |= isFinal;
	}

	void addDeclineReason(String reason) {
		declineReason = reason;
	}

	List<String> getLines() {
		List<String> lines = new ArrayList<>();
		lines.add(title());
		lines.add("Data: " + date());
		lines.add("TID: " + numeric(0xDF08) + "  MID: " + alphanumeric(0xDF56));
		lines.add("Kasa: " + editor.getPOSNumber() + "  Transakcja: " + editor.getPOSTransactionNumber() + "  Kasjer: " + editor.getCashierNumber());
		lines.add("Karta: " + alphanumeric(0xDF55) + " " + alphanumeric(0xDF09));
		lines.add("Kod autoryzacji: " + alphanumeric(0xDF04));
		// Example: DF02 120.00 and DF0C 20.00 print KWOTA 100.00, a cash line of 20.00 and RAZEM
		// 120.00. Without DF02 the editor's amount plus the cashback is used, so KWOTA shows the
		// editor's amount.
		Amount cashback = tags.containsKey(0xDF0C) ? tags.get(0xDF0C).getValueAsBCD() : AmountParser.ZERO;
		// The terminal's DF02 holds the purchase with the cashback.
		Amount total = tags.containsKey(0xDF02) ? tags.get(0xDF02).getValueAsBCD() : editor.getAmount().add(cashback);
		lines.add("KWOTA: " + total.subtract(cashback).format("0.00") + " PLN");
		if (!cashback.isZero()) {
			lines.add("WYPŁATA GOTÓWKI: " + cashback.format("0.00") + " PLN");
			lines.add("RAZEM: " + total.format("0.00") + " PLN");
		}
		// A decline reason wins over approval; with neither, no result line is printed.
		if (declineReason != null) {
			lines.add("TRANSAKCJA ODRZUCONA");
			lines.add(declineReason);
		} else if (approved) {
			lines.add("TRANSAKCJA ZAAKCEPTOWANA");
		}
		return lines;
	}

	private String title() {
		int code = -1;
		try {
			// A value that does not parse is treated like a missing tag, and then only the
			// editor's refund direction can change the title.
			code = tags.containsKey(0xDF01) ? tags.get(0xDF01).getValueAsBCDI() : -1;
		} catch (NumberFormatException ex) {
		}
		if (code == 8) {
			return "SPRZEDAŻ Z WYPŁATĄ GOTÓWKI";
		} else if (code == 2) {
			return "ANULOWANIE SPRZEDAŻY";
		} else if (code == 3 || (code < 0 && editor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_Refund)) {
			return "ZWROT";
		}
		return "SPRZEDAŻ";
	}

	private String date() {
		String raw = numeric(0xDF07);
		try {
			return Clock.parse("yyyyMMddHHmmss", raw).format("dd.MM.yyyy HH:mm:ss");
		} catch (Exception ex) {
			// A date that cannot be parsed is printed as the terminal sent it; only a missing or
			// empty tag falls back to the current time.
			return raw.isEmpty() ? Clock.now().format("dd.MM.yyyy HH:mm:ss") : raw;
		}
	}

	private String alphanumeric(int field) {
		return tags.containsKey(field) ? tags.get(field).getValueAsAN() : "";
	}

	private String numeric(int field) {
		return tags.containsKey(field) ? tags.get(field).getValueAsN() : "";
	}
}
