/*
 * Checks promotion discounts end to end: one product and a buy-two-get-one rule are written into a
 * fresh PostgreSQL test database, then units are entered through SaleItem2 into a Receipt whose
 * ReceiptState carries a LoyaltyContext on that database. The enter helper builds the sale item,
 * loads product 1, adds the quantity, commits and returns the receipt's line, on which the test
 * reads the discount and the receipt total.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.pcpos7.application.main.SetPrintMode;

/** Lines entered through SaleItem2 get the discounts of the promotion rules in the database. */
class LoyaltyContextTest {

    static Money m(String value) {
        return new Money(new BigDecimal(value));
    }

    static ReceiptLine enter(Receipt receipt, ReceiptState state, SqlConnection db, int quantity) throws Exception {
        SaleItem2 item = (SaleItem2) SaleItem2.create(receipt, state, null, null, false, IngredientCheck.NO_CHECK_INGREDIENTS, null, () -> false, false, false, null, null, null, null, null,
                false, false, IngredientMode.NO, false, false, false, false, false, SetPrintMode.NONE, LotMode.NO, "", false, false);
        item.item.setProduct(Product.load(db, DocumentIds.getInstance().get(1)));
        item.addQuantity(MoneyConstants.of(quantity));
        LineRef[] refs = item.checkAdditionalItems();
        item.commit();
        return receipt.getLineByRef(refs[0]);
    }

    @Test
    void buyTwoGetOneTakesOneUnitOffAReceiptOfThree() throws Exception {
        SqlConnection db = TestDb.postgres("discount_loyalty");
        try {
            try (Statement st = db.getConnection().createStatement()) {
                st.execute("INSERT INTO Product (ProductId, Barcode, Name, Price) VALUES (1, '5900001', 'Woda', 2.00)");
            }
            ArrayList<SqlParam> params = SqlParam.newParamList();
            params.add(SqlParam.intParam("id", 1));
            params.add(SqlParam.stringParam("product", "1"));
            // One parameter list serves both inserts, so the rule and its item share RuleId 1 and
            // each statement takes only the names it uses.
            SqlParam.execute(db, "INSERT INTO PromotionRule (RuleId, Name, Quantity, Amount, CalcMode, CountMode) VALUES (:id, 'Kup 2, trzeci gratis', 2, 1, 2, 1)", params, null, false);
            SqlParam.execute(db, "INSERT INTO PromotionItem (RuleId, ItemNo, ProductCode, ItemType) VALUES (:id, 1, :product, 2)", params, null, false);
            Receipt receipt = new Receipt(1);
            ReceiptState state = new ReceiptState(receipt);
            state.loyaltyContext = new LoyaltyContext(db, SplitMode.VDPR_STANDARD, new CardPaymentLog(Logger.getLogger("discount-test")));

            // Three units at 2.00 make 6.00 and one unit is given free, so the line carries 2.00
            // of loyalty discount and the receipt totals 4.00.
            ReceiptLine first = enter(receipt, state, db, 3);
            assertEquals(m("2.00"), first.getLoyaltyAmount());
            assertEquals(m("4.00"), receipt.getTotal());

            // three more units: the rule runs again over both lines and gives a second unit
            enter(receipt, state, db, 3);
            // Six units at 2.00 make 12.00, less two free units gives 8.00, while the first line
            // still holds a single promotion entry.
            assertEquals(1, first.getPromotions().size());
            assertEquals(m("8.00"), receipt.getTotal());
        } finally {
            // Disconnecting in finally closes the database even when an assertion fails.
            db.disconnect();
        }
    }
}
