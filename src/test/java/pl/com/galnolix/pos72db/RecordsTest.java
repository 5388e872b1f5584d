/*
 * Runs the same record scenarios on PostgreSQL and MariaDB, each run opening records_test through
 * TestDb. Records are saved with save and read back with their finders. Raw columns are checked
 * through row, which runs an SQL text and returns its single row as a Struct. The tests cover
 * generated ids, updates that keep Creation, the active filter and ordering.
 */
package pl.com.galnolix.pos72db;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import unnamed.AmountParser;
import unnamed.Clock;
import unnamed.SqlConnection;
import unnamed.SqlParam;
import unnamed.Struct;
import unnamed.TestDb;

/** The pos72db records on PostgreSQL and on MariaDB, with the shipped schema. */
class RecordsTest {

	private static SqlConnection open(String engine) throws Exception {
		return engine.equals("postgresql") ? TestDb.postgres("records_test") : TestDb.mariadb("records_test");
	}

	/**
	 * Reads one row of a literal SQL text, with no bound parameters.
	 */
	private static Struct row(SqlConnection con, String sql) throws Exception {
		return SqlParam.querySingle(con, sql, new ArrayList<>(), null, false);
	}

	@ParameterizedTest
	@ValueSource(strings = { "postgresql", "mariadb" })
	void bankIsInsertedFoundUpdatedAndListed(String engine) throws Exception {
		SqlConnection con = open(engine);
		Bank bank = new Bank();
		bank.setName("Bank Spółdzielczy");
		bank.setActive(1);
		bank.setExternalId("B-1");
		bank.save(false, con, false);
		// save fills in the generated id.
		assertNotNull(bank.getBankId());
		Bank inactive = new Bank();
		inactive.setName("Stary");
		inactive.setActive(0);
		inactive.save(true, con, false);
		// A second insert gets a different id.
		assertNotEquals(bank.getBankId(), inactive.getBankId());

		Bank found = Bank.findByExternalId(con, "B-1", false);
		assertEquals(bank.getBankId(), found.getBankId());
		assertEquals("Bank Spółdzielczy", found.getName());
		assertNull(Bank.findByExternalId(con, "nie-ma", false));

		// Creation is read before the update, and the 20 ms pause makes a Creation rewritten by
		// the update compare unequal.
		Object created = row(con, "select Creation from Bank where BankId = " + bank.getBankId()).get("Creation");
		Thread.sleep(20);
		// The clone keeps the id, so saving it rewrites the same row, whose name column is Nazwa.
		Bank changed = (Bank) found.clone();
		changed.setName("Nowa nazwa");
		changed.save(true, con, false);
		Struct after = row(con, "select * from Bank where BankId = " + bank.getBankId());
		assertEquals("Nowa nazwa", after.getString("Nazwa"));
		assertEquals(created, after.get("Creation"));

		// With true only the active bank comes back and the inactive one is left out.
		List<Bank> active = Bank.loadAll(con, true);
		assertEquals(1, active.size());
		assertEquals("Nowa nazwa", active.get(0).getName());
	}

	@ParameterizedTest
	@ValueSource(strings = { "postgresql", "mariadb" })
	void receiptPaymentIsSavedThenUpdatedWithItsChange(String engine) throws Exception {
		SqlConnection con = open(engine);
		ReceiptPayment p = new ReceiptPayment();
		p.setPaymentFormId(1);
		p.setCurrencyId(1);
		p.setPosId(3);
		p.setReceiptId(12);
		p.setValue(AmountParser.parse("50.00"));
		p.setChange(AmountParser.parse("7.50"));
		p.setDescription("Gotówka");
		p.save(false, con, false);
		// Saving the same object again updates its row, as the single result below shows.
		p.setChange(AmountParser.parse("2.25"));
		p.save(true, con, false);

		List<ReceiptPayment> list = ReceiptPayment.findByPosAndReceipt(con, 3, 12, false);
		assertEquals(1, list.size());
		assertEquals(AmountParser.parse("2.25"), list.get(0).getChange());
		assertEquals(AmountParser.parse("50"), list.get(0).getValue());
		// A receipt with no payments gives an empty list, not null.
		assertTrue(ReceiptPayment.findByPosAndReceipt(con, 3, 13, true).isEmpty());
	}

	@ParameterizedTest
	@ValueSource(strings = { "postgresql", "mariadb" })
	void receiptPaymentBonsComeBackInOrder(String engine) throws Exception {
		SqlConnection con = open(engine);
		// Order 2 is saved before order 1, so the list order below cannot come from insertion.
		for (int order : new int[] { 2, 1 }) {
			ReceiptPaymentBon bon = new ReceiptPaymentBon();
			bon.setPaymentFormId(4);
			bon.setCurrencyId(1);
			bon.setPosId(3);
			bon.setReceiptId(12);
			bon.setOrderNumber(order);
			bon.setBonCode("KOD" + order);
			// The value is the order times ten, so 20 for order 2 and 10 for order 1.
			bon.setBonValue(AmountParser.of(order * 10));
			bon.setTransactionTime(Clock.now());
			bon.save(true, con, false);
		}
		// Index 1 is the bon with order 2, whose value stays 20 after its code changes.
		ReceiptPaymentBon second = ReceiptPaymentBon.findByKeys(con, 3, 12, 1, 4, false).get(1);
		second.setBonCode("ZMIENIONY");
		second.save(true, con, false);

		List<ReceiptPaymentBon> bons = ReceiptPaymentBon.findByKeys(con, 3, 12, 1, 4, true);
		assertEquals(2, bons.size());
		assertEquals("KOD1", bons.get(0).getBonCode());
		assertEquals("ZMIENIONY", bons.get(1).getBonCode());
		assertEquals(AmountParser.of(20), bons.get(1).getBonValue());
	}
}
