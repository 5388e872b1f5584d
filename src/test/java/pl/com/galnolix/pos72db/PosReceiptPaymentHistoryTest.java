/*
 * Checks the semicolon text form of a payment history entry. serialize and deserialize round-trip
 * the same line, the value is written with four decimals, and the line ends with the time to the
 * millisecond. deserializeAll splits entries on |, skips text up to @, and returns null when any
 * entry is bad or none is present.
 */
package pl.com.galnolix.pos72db;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import unnamed.AmountParser;
import unnamed.Clock;

class PosReceiptPaymentHistoryTest {

	@Test
	void aPaymentLineComesBackWithItsDate() throws Exception {
		PosReceiptPaymentHistory h = new PosReceiptPaymentHistory();
		h.setPosId(3);
		h.setReceiptId(12);
		h.setValue(AmountParser.parse("12,50"));
		h.setDescription("karta");
		h.setTransactionTime(Clock.parseDate("yyyy-MM-dd HH:mm:ss.SSS", "2024-03-15 13:45:10.123"));
		String line = PosReceiptPaymentHistory.serialize(h);
		// 12,50 is written as 12.5000, with a dot and four decimals.
		assertTrue(line.startsWith("3;12;12.5000;"), line);

		PosReceiptPaymentHistory back = PosReceiptPaymentHistory.deserialize(line);
		assertEquals(AmountParser.parse("12.5"), back.getValue());
		assertEquals(line, PosReceiptPaymentHistory.serialize(back));
		assertTrue(line.endsWith("2024-03-15 13:45:10.123"), line);
	}

	@Test
	void badLinesAreRefused() throws Exception {
		// A line with three fields instead of the full count is refused, and the message names the
		// count.
		Exception e = assertThrows(Exception.class, () -> PosReceiptPaymentHistory.deserialize("3;12;1.00"));
		assertTrue(e.getMessage().contains("Nieprawidlowa ilosc elementow: 3"), e.getMessage());

		String good = PosReceiptPaymentHistory.serialize(new PosReceiptPaymentHistory());
		assertEquals(2, PosReceiptPaymentHistory.deserializeAll("stare@" + good + "|" + good).length);
		// One bad entry makes the whole result null, not a shorter array.
		assertNull(PosReceiptPaymentHistory.deserializeAll(good + "|3;x"));
		assertNull(PosReceiptPaymentHistory.deserializeAll("stare@"));
	}
}
