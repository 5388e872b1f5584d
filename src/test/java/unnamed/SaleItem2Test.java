/*
 * Exercises SaleItem2 against a PostgreSQL database that is built once for the class and refilled
 * before every test with fixed products, a recipe, stock and two lots. Each test gets a line
 * either as a new one (newLine, which also loads the product) or by editing a receipt index
 * (edit). It drives the line with addQuantity, setPrice or setDiscount, then calls
 * checkAdditionalItems, which returns references to the receipt lines produced, and commit. The
 * receipt, its ReceiptState and the recorded cashier events are per-test fields shared by the
 * helpers. The Reserved columns of Stock and Lot are read back to check reservation and release.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pl.com.galnolix.cashierevents.CashierEvents;
import pl.com.galnolix.pcpos7.application.main.SetPrintMode;

/** Receipt lines entered, edited, accepted and committed through SaleItem2 on PostgreSQL. */
class SaleItem2Test {

	static SqlConnection db;
	Receipt receipt;
	ReceiptState state;
	/**
	 * Filled by the cashierEvents proxy; it is a fresh list per test because JUnit makes a new
	 * instance for each test method.
	 */
	ArrayList<String> events = new ArrayList<>();
	/**
	 * Records every CashierEvents call as its method name followed by its fifth and ninth
	 * arguments, which in these tests are the quantity and the note, as in "itemAdded 3.000 bez
	 * glutenu". A method called with fewer than nine arguments would make the handler throw.
	 */
	CashierEvents cashierEvents = (CashierEvents) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { CashierEvents.class },
			(proxy, method, args) -> events.add(method.getName() + " " + args[4] + " " + args[8]));

	@BeforeAll
	static void database() throws Exception {
		// Drops and recreates the saleitem_test database and runs the shipped PostgreSQL scripts,
		// so a class run starts from the schema alone.
		db = TestDb.postgres("saleitem_test");
	}

	@BeforeEach
	void data() throws Exception {
		try (Statement st = db.getConnection().createStatement()) {
			// One multi-statement string whose DELETEs come first, so rows from an earlier test
			// cannot clash with the fixed ProductIds. Product 1 costs 3.50 with discount limits 5
			// to 20. Product 2 is a set whose recipe is one of product 3 and two of product 4, and
			// it has no Stock row. Product 5 has three decimals and lots L1 (2) and L2 (1), L2
			// expiring first. Product 6 is priced 0.
			st.execute("DELETE FROM Product; DELETE FROM Recipe; DELETE FROM Stock; DELETE FROM Lot;"
					+ "INSERT INTO Product (ProductId, Barcode, Name, Unit, Price, TaxRate, DiscountMin, DiscountMax) VALUES (1, '5900001', 'Chleb', 'szt', 3.50, 5, 5, 20);"
					+ "INSERT INTO Product (ProductId, Name, Price, ItemType) VALUES (2, 'Zestaw obiadowy', 20, 'GASTROSET'), (3, 'Zupa', 8, 'GOODS'), (4, 'Kompot', 4, 'GOODS'), (6, 'Gratis', 0, 'GOODS');"
					+ "INSERT INTO Product (ProductId, Name, Price, Decimals) VALUES (5, 'Ser', 12, 3);"
					+ "INSERT INTO Recipe VALUES (2, 3, 1), (2, 4, 2);"
					+ "INSERT INTO Stock (ProductId, Quantity) VALUES (1, 10), (3, 10), (4, 10), (5, 10), (6, 10);"
					+ "INSERT INTO Lot (ProductId, LotNumber, ExpiryDate, Quantity) VALUES (5, 'L1', '2030-01-01', 2), (5, 'L2', '2029-06-01', 1)");
		}
		// Opened after the rows exist and with StockMode.YES; the stock and lot checks and
		// reservations asserted below run under this mode.
		AppContext.getInstance().open(db, StockMode.YES);
		receipt = new Receipt(7);
		state = new ReceiptState(receipt);
	}

	/**
	 * Uses the create overload that takes alternateMode as a flag and a VirtualFiscalPrinter. The
	 * note "bez glutenu" passed near the end becomes the line note and appears in the itemAdded
	 * event. The product is set afterwards on the wrapped line, with its id mapped through
	 * DocumentIds.
	 */
	SaleItem2 newLine(int productId, boolean lotTracking, boolean alternateMode) throws Exception {
		SaleItem2 item = (SaleItem2) SaleItem2.create(receipt, state, null, null, alternateMode, IngredientCheck.NO_CHECK_INGREDIENTS,
				new VirtualFiscalPrinter(receipt, true, true, true, Set.of()), () -> false, false, false, cashierEvents, null, null, null, null, false, false,
				IngredientMode.NO, false, lotTracking, false, false, false, SetPrintMode.NONE, LotMode.NO, "bez glutenu", false, false);
		item.item.setProduct(Product.load(db, DocumentIds.getInstance().get(productId)));
		return item;
	}

	/**
	 * Uses the overload that takes a receipt index in place of alternateMode, with no printer and
	 * an empty note; the empty note is why an edited line's event ends in a bare space
	 * ("itemChanged 5.000 ").
	 */
	SaleItem2 edit(int index) throws Exception {
		return (SaleItem2) SaleItem2.create(receipt, state, null, null, index, IngredientCheck.NO_CHECK_INGREDIENTS, null, () -> false, false, false,
				cashierEvents, null, null, null, null, false, false, IngredientMode.NO, false, false, false, false, SetPrintMode.NONE, LotMode.NO, "", false);
	}

	/**
	 * The string sets the BigDecimal's scale, so m("12.00") and m("12") wrap different
	 * BigDecimals.
	 */
	static Money m(String value) {
		return new Money(new BigDecimal(value));
	}

	/**
	 * Reads the Reserved column of one row; table and where are pasted into the SQL text, so they
	 * take only the fixed strings of these tests.
	 */
	BigDecimal reserved(String table, String where) throws Exception {
		return one("SELECT Reserved AS v FROM " + table + " WHERE " + where);
	}

	/**
	 * The single result column must be aliased v.
	 */
	BigDecimal one(String sql) throws Exception {
		return SqlParam.querySingle(db, sql, new ArrayList<>(), null, false).getDecimal("v");
	}

	@Test
	void newLineWithQuantityAndPriceIsAcceptedIntoTheReceipt() throws Exception {
		SaleItem2 item = newLine(1, false, false);
		item.addQuantity(m("3"));
		item.setPrice(m("4.00"));
		LineRef[] refs = item.checkAdditionalItems();
		item.commit();

		// One reference, for the line itself; 12.00 is 3 x 4.00, with setPrice overriding the
		// product's 3.50.
		assertEquals(1, refs.length);
		ReceiptLine line = receipt.getLineByRef(refs[0]);
		assertEquals(m("12.00"), line.getTotalValue());
		assertEquals(m("12.00"), receipt.getTotal());
		assertEquals("bez glutenu", line.getNote().toString());
		assertEquals("[itemAdded 3.000 bez glutenu]", events.toString());
	}

	@Test
	void existingLineIsEditedInPlace() throws Exception {
		SaleItem2 item = newLine(1, false, false);
		item.addQuantity(m("2"));
		item.checkAdditionalItems();
		item.commit();

		SaleItem2 edited = edit(0);
		edited.addQuantity(m("5"));
		edited.checkAdditionalItems();
		edited.commit();

		assertEquals(1, receipt.lines.size());
		// 17.50 is 5 x 3.50, so on an edited line addQuantity sets the quantity to 5 instead of
		// adding it to the 2, and the receipt still has one line.
		assertEquals(m("17.50"), receipt.getTotal());
		assertEquals("itemChanged 5.000 ", events.get(1));
		// Commit gives back what the edit had reserved.
		assertEquals(0, reserved("Stock", "ProductId = 1").signum());
	}

	@Test
	void menuDiscountIsClampedToTheProductLimits() throws Exception {
		SaleItem2 item = newLine(1, false, false);
		item.addQuantity(m("3"));
		// 10 percent lies within the 5 to 20 range: 3 x 3.50 = 10.50, less 1.05, gives 9.45.
		item.setDiscount(ValueType.RATE, m("10"), true, DiscountSource.DISCOUNT);
		assertEquals(m("9.45"), item.getValue());

		// 30 exceeds DiscountMax 20, so setDiscount throws but leaves the discount at the limit of
		// 20; the total then becomes 10.50 x 0.80 = 8.40.
		assertThrows(DiscountException.class, () -> item.setDiscount(ValueType.RATE, m("30"), true, DiscountSource.DISCOUNT));
		assertEquals(m("20"), item.getDiscount().getValue());
		item.checkAdditionalItems();
		assertEquals(m("8.40"), receipt.getTotal());
	}

	@Test
	void setComponentsFollowTheSetQuantity() throws Exception {
		// Builds the set and its two components directly on the receipt, soup 1 and drink 2 as in
		// the recipe, without going through SaleItem2.
		ReceiptLine set = receipt.newLine(), soup = receipt.newLine(), drink = receipt.newLine();
		set.setProduct(Product.load(db, DocumentIds.getInstance().get(2)));
		soup.setProduct(Product.load(db, DocumentIds.getInstance().get(3)));
		drink.setProduct(Product.load(db, DocumentIds.getInstance().get(4)));
		set.setQuantity(m("1"));
		soup.setQuantity(m("1"));
		drink.setQuantity(m("2"));
		receipt.addComponents(set, new ReceiptLine[] { soup, drink }, 0);

		SaleItem2 item = edit(2);
		assertEquals(2, item.getComponents().length);
		item.addQuantity(m("2"));
		// Doubling the set takes the drink from 2 to 4, so the open edit holds the 2 extra units
		// of product 4.
		assertEquals(0, reserved("Stock", "ProductId = 4").compareTo(new BigDecimal(2)));
		item.setDiscount(ValueType.RATE, m("50"), true, DiscountSource.DISCOUNT);
		item.checkAdditionalItems();
		item.commit();

		// The components followed set quantity 2: soup went from 1 to 2 and the drink from 2 to 4.
		assertEquals(m("2"), receipt.lines.get(1).getQty());
		assertEquals(m("4"), receipt.lines.get(2).getQty());
		// set 40.00, soup 16.00 and drink 16.00, both at half price
		assertEquals(m("56.00"), receipt.getTotal());
		assertEquals(0, reserved("Stock", "ProductId = 4").signum());
	}

	@Test
	void stockIsReservedWhileEditingAndReleasedOnCommit() throws Exception {
		SaleItem2 item = newLine(1, false, false);
		item.addQuantity(m("4"));
		// The 10 in stock less the 4 held by the open edit leaves 6.
		assertEquals(m("6.000"), AppContext.getInstance().getStock().getAvailable(DocumentIds.getInstance().get(1)));
		item.checkAdditionalItems();
		item.commit();
		// Commit only releases the reservation; stock itself falls when the receipt is saved, as
		// the save test shows.
		assertEquals(m("10.000"), AppContext.getInstance().getStock().getAvailable(DocumentIds.getInstance().get(1)));
	}

	@Test
	void alternateModeReleasesTheAcceptedLineAndStartsAFreshOne() throws Exception {
		SaleItem2 item = newLine(1, false, true);
		item.addQuantity(m("4"));
		LineRef[] refs = item.checkAdditionalItems();
		item.commit();

		// The accepted line keeps quantity 4 and its reservation is given back, while the item is
		// left with no components, as a fresh line has.
		assertEquals(m("4"), receipt.getLineByRef(refs[0]).getQty());
		assertEquals(0, reserved("Stock", "ProductId = 1").signum());
		assertEquals(0, item.getComponents().length);
	}

	@Test
	void lotsWithTheEarliestExpiryAreChosen() throws Exception {
		SaleItem2 item = newLine(5, true, false);
		item.addQuantity(m("2"));
		LotRecord[] lots = item.getLots();
		// Lots go by earliest expiry: L2's only unit first, then 1 of L1's 2.
		assertEquals("L2 1.000, L1 1.000", lots[0].getLot() + " " + lots[0].getQuantity() + ", " + lots[1].getLot() + " " + lots[1].getQuantity());
		// The unit taken from L1 is held as Reserved on its lot row while the line is open.
		assertEquals(0, reserved("Lot", "LotNumber = 'L1'").compareTo(BigDecimal.ONE));

		LineRef[] refs = item.checkAdditionalItems();
		item.commit();
		assertEquals(2, receipt.getLineByRef(refs[0]).getLots().length);
		// The committed line keeps both lot records, and the lot reservation is gone.
		assertEquals(0, reserved("Lot", "LotNumber = 'L1'").signum());
	}

	/**
	 * A stock-checked sale with lot tracking, its lines entered as the front end enters them: a lot
	 * line accepted and edited again, a product with a recipe and a set with a recipe.
	 */
	@Test
	void commitsGiveBackWhatTheyReservedAndTheSaveLowersStockAndLots() throws Exception {
		try (Statement st = db.getConnection().createStatement()) {
			// Adds product 7, whose recipe needs one of product 8 and 0.1 of product 9, stock for
			// these and for set 2, and lookup codes S, K and Z for products 5, 7 and 2.
			st.execute("INSERT INTO Product (ProductId, Name, Price) VALUES (7, 'Kanapka', 6), (8, 'Bułka', 1), (9, 'Szynka', 40);"
					+ "INSERT INTO Recipe VALUES (7, 8, 1), (7, 9, 0.1);"
					+ "INSERT INTO Stock (ProductId, Quantity) VALUES (2, 10), (7, 10), (8, 10), (9, 10);"
					+ "DELETE FROM ProductCode; INSERT INTO ProductCode (Code, ProductId) VALUES ('S', 5), ('K', 7), ('Z', 2)");
		}
		// The sale is configured from a file, so one is written that points at the same test
		// database with StockMode=YES.
		java.nio.file.Path conf = java.nio.file.Files.createTempFile("pcpos7", ".conf");
		java.nio.file.Files.write(conf, java.util.List.of("[Database]", "Url=" + TestDb.PG + "saleitem_test", "User=postgres",
				"Password=postgres", "[Sale]", "StockMode=YES"));
		pl.com.galnolix.pcpos7.application.main.ApplicationMain.configure(conf.toString());
		// These callbacks answer every amount check with 0 and never ask for confirmation.
		Sale sale = SaleFactory.createSale(YesNoOption.NO, true, true, true, true, false, false, new SaleCallbacks() {
			public int checkAmount(Money money) {
				return 0;
			}

			public boolean isConfirmationRequired() {
				return false;
			}
		}, false, false, false, AmountParser.ZERO, AmountParser.ZERO, false, YesNoChoice.NO, false, false, false, false, false,
				false, SplitMode.VDPR_STANDARD, 0, false);
		sale.open();
		for (String[] entry : new String[][] { { "S", "2" }, { "K", "2" }, { "Z", "1" } }) {
			SaleItem line = sale.getItems().addItem(true);
			line.setActive(true);
			// The code and the quantity go in as the third and fifth fields of ProductSearch.
			line.getProductLookup().find("", new ProductSearch(null, "", entry[0], "", entry[1]), SearchOption.NO, false);
			line.commit();
			// After each commit no stock row may hold a reservation; ABS stops a negative Reserved
			// from cancelling a positive one, and the code is passed as the failure message.
			assertEquals(0, one("SELECT SUM(ABS(Reserved)) AS v FROM Stock").signum(), entry[0]);
		}
		// the lot line, 2 kg from L2 1 + L1 1, edited to 3 kg: L2 1 + L1 2, given back once
		SaleItem cheese = sale.getItems().get(0);
		cheese.addQuantity(m("3"));
		assertEquals(0, reserved("Lot", "LotNumber = 'L1'").compareTo(new BigDecimal(2)));
		cheese.checkAdditionalItems();
		cheese.commit();
		// After the lot line's second edit and commit, no lot row holds a reservation of either
		// sign.
		assertEquals(0, one("SELECT SUM(ABS(Reserved)) AS v FROM Lot").signum());

		ReceiptSaveTask task = new ReceiptSaveTask();
		sale.save(task, null, DocumentType.RECEIPT);
		// The save runs as a task; waiting keeps the stock queries below from running before it
		// finishes.
		task.waitForCompletion();
		// The 10 in stock less the 3 sold leaves 7, and the lots held exactly 2 + 1 = 3, so all of
		// them are used up.
		assertEquals(0, new BigDecimal(7).compareTo(one("SELECT Quantity AS v FROM Stock WHERE ProductId = 5")));
		assertEquals(0, one("SELECT SUM(Quantity) AS v FROM Lot").signum());
	}

	@Test
	void quantityAboveTheMaximumIsRefused() throws Exception {
		// The limit goes on the shared ReceiptState before the line is made, and 101 is one over
		// it.
		state.maxQuantity = m("100");
		SaleItem2 item = newLine(1, false, false);
		ItemException e = assertThrows(ItemException.class, () -> item.addQuantity(m("101")));
		assertEquals(ItemError.ENTERED_ITEM_QUANTITY_TOO_BIG, e.getError());
	}

	@Test
	void quantityBeyondStockOrLotsIsRefused() throws Exception {
		SaleItem2 item = newLine(1, false, false);
		// Product 1 has 10 in stock, so 11 is refused with a shortage naming both amounts, and
		// nothing stays reserved.
		ItemException e = assertThrows(StockShortageException.class, () -> item.addQuantity(m("11")));
		assertEquals("Brak wystarczającej ilości towaru na magazynie: Chleb: dostępne 10.000, potrzebne 11.000", e.getMessage());
		assertEquals(0, reserved("Stock", "ProductId = 1").signum());

		SaleItem2 cheese = newLine(5, true, false);
		// Product 5's lots hold 3 in all, so 4 fails, and L2, the first lot to be taken, is left
		// with no reservation.
		e = assertThrows(ItemException.class, () -> cheese.addQuantity(m("4")));
		assertEquals(ItemError.ITEM_LOT_UNSUFFICIENT_QUANTITY, e.getError());
		assertEquals(0, reserved("Lot", "LotNumber = 'L2'").signum());
	}

	@Test
	void zeroValueIsRefusedUnlessAllowed() throws Exception {
		SaleItem2 item = newLine(6, false, false);
		item.addQuantity(m("1"));
		// Product 6 costs 0, so the line's value is zero; the refusal comes from
		// checkAdditionalItems rather than addQuantity, and the receipt stays empty.
		ItemException e = assertThrows(ItemException.class, () -> item.checkAdditionalItems());
		assertEquals(ItemError.ITEM_VALUE_CANNOT_BE_ZERO, e.getError());
		assertEquals(0, receipt.lines.size());
	}
}
