package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;

import org.junit.jupiter.api.Test;

/** The rules of the shared value types, through first-commit code that rests on them. */
class CoreValuesTest {

	@Test
	void allocationGivesTheLastPartWhatIsLeftAcrossScales() {
		DiscountAllocation a = new DiscountAllocation(AmountParser.parse("0.50"), AmountParser.of(3), AmountParser.parse("1,60"));
		assertEquals(AmountParser.parse("0.5"), a.allocate(AmountParser.ONE));
		// 3.00 - 1 compares equal to 2 although the scales differ
		assertEquals("1.10", a.allocate(AmountParser.parse("2.00")).toDecimalString(2));
	}

	@Test
	void amountsRoundAndCompareAsTheCallersExpect() {
		assertEquals(1, AmountParser.parse("2.50").compareTo(AmountParser.parse("2.1")));
		assertEquals(0, AmountParser.parse("2.50").compareTo(AmountParser.parse("2.5")));
		assertEquals("2.35", AmountParser.parse("2.345").round(2).toString());
		assertEquals("0.35", AmountParser.parse("0.333").round(AmountParser.parse("0.05"), 2).toString());
		assertEquals("3.33", AmountParser.parse("3.339").round(AmountParser.CENT, 3).toString());
		assertEquals("12.50", AmountParser.parse("12.5").format("0.00"));
		assertThrows(NumberFormatException.class, () -> AmountParser.parse("abc"));
	}

	@Test
	void aStructReadsKeysWithoutRegardToCase() {
		Struct row = new Struct().put("totalretailnetto", new java.math.BigDecimal("10.5")).put("DocId", "7");
		assertTrue(row.hasField("TotalRetailNetto"));
		assertEquals(new java.math.BigDecimal("10.5"), row.getDecimal("TOTALRETAILNETTO"));
		assertEquals(7, row.getInt("docid"));
		assertEquals("7", row.g("DOCID"));
		assertFalse(row.m("missing"));
	}

	@Test
	void moneyFromTheClockIsAPointInTime() throws Exception {
		Money m = Clock.parseDate("yyyy-MM-dd HH:mm", "2024-03-15 13:45");
		assertEquals("15.03.2024 13:45", m.format("dd.MM.yyyy HH:mm"));
		assertEquals(m.toDate(), Clock.fromDate(new Date(m.toDate().getTime())).toDate());
		assertEquals(-1, m.compareWith(Clock.now()));
		assertEquals("1.500", MoneyConstants.of(3).divide(MoneyConstants.of(2), 4).scale(3).toString());
	}
}
