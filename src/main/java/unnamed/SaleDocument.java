/*
 * open builds the payment forms, inserts the SaleReceipt row and then sets up the receipt, the
 * virtual fiscal printer, the optional loyalty context and the items, in that order. save checks
 * with the callbacks and then hands write to a ReceiptSaveTask thread, which does every write on
 * the shared connection. finish, cancel and close all set the volatile closed flag, which
 * isStopped reports to the lines. applyLoyalty and splitMode are read only inside open, so they
 * must be set before open is called.
 */
package unnamed;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

import pl.com.galnolix.pcpos7.application.main.SetPrintMode;
import pl.com.galnolix.pos72db.ReceiptPayment;

/**
 * The document of a sale: its receipt, lines and payments in the sale database. Opening writes
 * its row in SaleReceipt (Status 0), which gives the transaction id and the receipt's number at
 * this POS; payment marks it 1; saving writes its lines, its payments (ReceiptPayment) and the
 * stock and lots they take; finishing marks it 2; a cancelled receipt is marked 3 or deleted.
 */
public class SaleDocument implements Sale, SaleContext {

    private final SaleCallbacks callbacks;
    final ReceiptState state = new ReceiptState();
    Receipt receipt;
    /** The fiscal printer device that the lines are checked against. */
    FiscalPrinter fiscalPrinter;
    private SaleItems items;
    private PaymentSet payments;
    private SqlConnection connection;
    private int transactionId;
    private String taxId = "";
    /**
     * Set by finish, cancel and close; isClosed and isStopped both report it.
     */
    private volatile boolean closed = false;

    IngredientCheck stockCheck;
    IngredientMode ingredientMode;
    SetPrintMode printMode;
    boolean printPending, discountAllowed, lotTracking, zeroValueAllowed, applyLoyalty, fixedPrice, priceEditable,
            fromAccepted, orderFlag, lotMode, loaded, alternateMode;
    SplitMode splitMode;

    SaleDocument(SaleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void open() throws SaleException, DocumentException {
        try {
            // The payment forms are built first, so a failure here leaves no SaleReceipt row
            // behind.
            payments = new PaymentSet(this, SaleFactory.createPaymentForms(ApplicationContext.getSettings().getPosConfig(),
                    ApplicationContext.getPosController().isCardPaymentEnabled(),
                    ApplicationContext.getCardPaymentManager().getRegisteredServices(),
                    ApplicationContext.getCouponServiceRegistry().getServices()));
        } catch (PaymentFormsException e) {
            throw new SaleException(e.getMessage(), e);
        }
        connection = SaleFactory.getDatabase().connection;
        List<SqlParam> p = SqlParam.newParamList();
        p.add(SqlParam.intParam("pos", ApplicationContext.getStation().getId()));
        p.add(new SqlParam("created", Clock.now(), java.sql.Types.TIMESTAMP));
        // Numbers are counted per POS: if the highest Number for this PosId is 41 the new row gets
        // 42, and the first receipt gets 1. The int returned with the identity query becomes
        // transactionId, the ReceiptId of every later statement.
        transactionId = SqlParam.execute(connection, "INSERT INTO SaleReceipt (PosId, Number, Status, Created)"
                + " SELECT :pos, COALESCE(MAX(Number), 0) + 1, 0, :created FROM SaleReceipt WHERE PosId = :pos", p,
                connection.getIdentityQuery(), false);
        // Reads back the stored Number so that the receipt carries the value the database
        // assigned.
        receipt = new Receipt(SqlParam.querySingle(connection, "SELECT Number FROM SaleReceipt WHERE ReceiptId = :id",
                params(), null, false).getInt("Number"));
        state.receipt = receipt;
        fiscalPrinter = new VirtualFiscalPrinter(receipt, true, true, true, java.util.Set.of());
        // the promotion rules of the database run over the lines through the loyalty context
        if (applyLoyalty)
            state.loyaltyContext = new LoyaltyContext(connection, splitMode, new CardPaymentLog(AppContext.getLogger()));
        // Created last, once the receipt, the state and the payments exist.
        items = new SaleItems(this);
    }

    /**
     * A new list on each call, since callers append their own parameters to it.
     */
    private List<SqlParam> params() {
        List<SqlParam> p = SqlParam.newParamList();
        p.add(SqlParam.intParam("id", transactionId));
        return p;
    }

    /**
     * Sets Status and Reason in one statement; every caller except cancel passes a null reason.
     */
    private void setStatus(int status, String reason) throws DocumentException {
        List<SqlParam> p = params();
        p.add(SqlParam.intParam("status", status));
        p.add(SqlParam.stringParam("reason", reason));
        SqlParam.execute(connection, "UPDATE SaleReceipt SET Status = :status, Reason = :reason WHERE ReceiptId = :id", p,
                null, false);
    }

    @Override
    public SaleItems getItems() {
        return items;
    }

    @Override
    public int getReceiptNumber() {
        return receipt.getHeader().getNumber();
    }

    @Override
    public int getTransactionId() {
        return transactionId;
    }

    @Override
    public SaleDocument getDocument() {
        return this;
    }

    /** The value of the lines that are not removed. */
    @Override
    public Amount getTotalValue() {
        // Converted through BigDecimal from the receipt's Money total.
        return AmountParser.fromDecimal(receipt.getTotal().toBigDecimal());
    }

    @Override
    public Amount getTotalQuantity() {
        Amount quantity = AmountParser.ZERO;
        for (ReceiptLine line : receipt.lines) {
            // Only lines that head their own group count: a main line of 2 with a linked line of 1
            // pointing at it gives 2, and removed lines add nothing.
            if (!line.removed && line.group == line.getRef().getId()) {
                quantity = quantity.add(AmountParser.fromDecimal(line.getQty().toBigDecimal()));
            }
        }
        return quantity;
    }

    @Override
    public PaymentSet getPayments() {
        return payments;
    }

    @Override
    public void beginPayment() {
        try {
            setStatus(1, null);
        } catch (DocumentException e) {
            // The interface method declares no checked exception, so the DocumentException is
            // rethrown unchecked.
            throw new SqlRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * The POS must take the receipt's value and, if it asks for one, the save must be confirmed;
     * then the task writes the receipt in one database transaction.
     */
    @Override
    public void save(ReceiptSaveTask task, LoyaltyPrompts prompts, DocumentType type) throws SaleException {
        // Any non-zero answer from the POS refuses the save before anything is asked or written.
        if (callbacks.checkAmount(receipt.getTotal()) != 0) {
            throw new SaleException("Wartość paragonu przekracza limit kasy.", null);
        }
        // Asked only when the POS requires it; any answer other than YES stops the save.
        if (callbacks.isConfirmationRequired()
                && prompts.askQuestion("Zapis paragonu", "Zapisać paragon nr " + getReceiptNumber() + "?") != DialogResult.YES) {
            throw new SaleException("Zapis paragonu nie został potwierdzony.", null);
        }
        // The write runs on the task's thread and save returns at once; a failure only surfaces
        // through waitForCompletion.
        task.start(() -> {
            write(type);
            return null;
        });
    }

    /**
     * Synchronized so that two writes of this document cannot interleave on the shared connection.
     */
    private synchronized void write(DocumentType type) throws Exception {
        connection.beginTransaction();
        try {
            List<SqlParam> p = params();
            p.add(SqlParam.stringParam("type", type.name()));
            p.add(SqlParam.stringParam("taxId", taxId));
            p.add(new SqlParam("total", getTotalValue(), java.sql.Types.DECIMAL));
            SqlParam.execute(connection, "UPDATE SaleReceipt SET DocType = :type, TaxId = :taxId, Total = :total"
                    + " WHERE ReceiptId = :id", p, null, false);
            // LineNo counts every line from 1, removed lines included.
            int no = 0;
            for (ReceiptLine line : receipt.lines) {
                p = params();
                p.add(SqlParam.intParam("no", ++no));
                p.add(SqlParam.intParam("product", line.getProduct().getId().intValue()));
                p.add(SqlParam.stringParam("name", line.getLineName()));
                p.add(new SqlParam("qty", line.getQty().toBigDecimal(), java.sql.Types.DECIMAL));
                p.add(new SqlParam("price", line.getPrice().toBigDecimal(), java.sql.Types.DECIMAL));
                p.add(new SqlParam("value", line.getTotalValue().toBigDecimal(), java.sql.Types.DECIMAL));
                // Removed lines are still stored, flagged 1, so the saved lines match the receipt.
                p.add(SqlParam.intParam("removed", line.removed ? 1 : 0));
                SqlParam.execute(connection, "INSERT INTO SaleReceiptLine (ReceiptId, LineNo, ProductId, Name, Quantity,"
                        + " Price, Value, Removed) VALUES (:id, :no, :product, :name, :qty, :price, :value, :removed)", p,
                        null, false);
                if (!line.removed) {
                    // Reuses p, which carries qty and product for this line; only lines that are
                    // not removed take stock and lots.
                    SqlParam.execute(connection, "UPDATE Stock SET Quantity = Quantity - :qty WHERE ProductId = :product",
                            p, null, false);
                    for (LotRecord lot : line.getLots()) {
                        List<SqlParam> l = SqlParam.newParamList();
                        l.add(new SqlParam("qty", lot.getQuantity().toBigDecimal(), java.sql.Types.DECIMAL));
                        l.add(SqlParam.stringParam("lot", lot.getLot()));
                        SqlParam.execute(connection, "UPDATE Lot SET Quantity = Quantity - :qty WHERE LotNumber = :lot", l,
                                null, false);
                    }
                }
            }
            for (Currency currency : payments.currencies) {
                // The change goes on the first paid form that gives change.
                Amount change = currency.getChange();
                for (PaymentForm form : currency.forms) {
                    // A form with nothing committed gets no row and takes no change.
                    if (form.getCommitted().isZero()) {
                        continue;
                    }
                    // Example: with change 5.00 and a first paid form that allows change, that
                    // form gets 5.00 and 0 is left; had it allowed no change, it would get 0 and
                    // the 5.00 would pass to the next paid form that does.
                    Amount formChange = form.getDefinition().isChangeAllowed() ? change : AmountParser.ZERO;
                    change = change.subtract(formChange);
                    ReceiptPayment row = new ReceiptPayment();
                    row.setPaymentFormId(form.getDefinition().getId());
                    row.setCurrencyId(currency.getId());
                    row.setPosId(ApplicationContext.getStation().getId());
                    row.setReceiptId(transactionId);
                    row.setValue(form.getCommitted());
                    // Value and change are written the same way in the base fields and the
                    // currency fields.
                    row.setValueInCurrency(form.getCommitted());
                    row.setChange(formChange);
                    row.setChangeInCurrency(formChange);
                    row.setDescription(form.getDefinition().getName());
                    row.save(false, connection, false);
                }
            }
            connection.commit();
        } catch (Exception e) {
            // Any failure rolls back every write above and is rethrown to the task, which keeps it
            // for waitForCompletion.
            connection.rollback();
            throw e;
        }
    }

    @Override
    public void finish() throws DocumentException {
        // closed is set only after the status update succeeds; a DocumentException leaves the sale
        // open.
        setStatus(2, null);
        closed = true;
    }

    @Override
    public void cancel(boolean record, String reason) throws DocumentException {
        // Keeping the row marks it cancelled with the reason; otherwise the row is deleted and the
        // reason is dropped.
        if (record) {
            setStatus(3, reason);
        } else {
            SqlParam.execute(connection, "DELETE FROM SaleReceipt WHERE ReceiptId = :id", params(), null, false);
        }
        closed = true;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    /** A closed sale takes no more changes on its lines. */
    @Override
    public void close() {
        closed = true;
    }

    @Override
    public boolean isStopped() {
        return closed;
    }

    @Override
    public LoyaltyCustomer getLoyaltyCustomer() {
        // Null when there is no customer; otherwise a new wrapper on each call.
        return receipt.getCustomer() == null ? null : new LoyaltyCustomer(receipt.getCustomer());
    }

    @Override
    public String getOperator() {
        return ApplicationContext.getSettings().getPosConfig().getOperator();
    }

    /** The receipt as text: its lines, total, buyer's tax id and payments. */
    public String getContent() {
        // Lists only lines that are not removed, with quantity to 3 decimals and money to 2; for
        // example, a line of 2 at 1.50 reads as the name, then 2.000 x 1.50 = 3.00.
        StringBuilder s = new StringBuilder("Paragon nr " + getReceiptNumber() + "\n");
        for (ReceiptLine line : receipt.lines) {
            if (!line.removed) {
                s.append(line.getLineName()).append(' ').append(line.getQty().toDecimalString(3)).append(" x ")
                        .append(line.getPrice().toDecimalString(2)).append(" = ")
                        .append(line.getTotalValue().toDecimalString(2)).append('\n');
            }
        }
        s.append("RAZEM ").append(getTotalValue().toDecimalString(2)).append('\n');
        // The tax id line appears only after setTaxId has given a non-empty value; the field
        // starts empty.
        if (!taxId.isEmpty()) {
            s.append("NIP nabywcy ").append(taxId).append('\n');
        }
        // Only forms with something committed are printed.
        for (Currency currency : payments.currencies) {
            for (PaymentForm form : currency.forms) {
                if (!form.getCommitted().isZero()) {
                    s.append(form.getDefinition().getName()).append(' ').append(form.getCommitted().toDecimalString(2))
                            .append('\n');
                }
            }
        }
        return s.toString();
    }

    public void setTaxId(String taxId) {
        this.taxId = taxId;
    }

    /** Prints the receipt's text, under title if one is given, on the POS printer for printerName. */
    public void print(String printerName, String title) {
        try {
            // A null title adds no header line; an IOException from the printer is rethrown
            // unchecked.
            ApplicationContext.getDeviceManager().getPrinterManager().getPrinter()
                    .print(printerName, (title == null ? "" : title + "\n") + getContent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
