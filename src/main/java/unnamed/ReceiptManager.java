/*
 * Runs one receipt at a time for an external caller. openReceipt creates the sale and a working
 * line, and addProduct looks products up through that line. addPayment applies card, coupon or
 * cash payments, and getReceiptState reports progress and saves the receipt once it has lines and
 * nothing is due. The sale, its items, the working line and the coupon handler are set by
 * openReceipt and dropped by closeReceipt. itemReceipts and paymentReceipts hold the copies handed
 * back to the caller, and cashBalance carries cash tendered above the applied amounts into the
 * reported change. Two volatile flags keep addPayment and closeReceipt from running over each
 * other.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.ICardPaymentServiceInfo;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.TCardPaymentFactory;
import unnamed.ApplicationContext;

public class ReceiptManager {
    /**
     * Source of the language for localized error messages, and of the dialogs shown to the
     * assistant or the client.
     */
    private ReceiptContext uiContext;
    private final CardPaymentLog logger;

    private String label;

    /**
     * Captured from Clock.now() when the manager is built and returned unchanged by getAmount.
     */
    private Money createdAt;

    private Sale sale = null;
    private SaleItems saleItems = null;
    /**
     * Working line added by openReceipt. addProduct runs each product lookup through it, then
     * commits it, or rolls it back for info-only lookups.
     */
    private SaleItem saleLine = null;
    /**
     * Coupons redeemed during payment on the current receipt, bound to its receipt number.
     * settleCoupons empties it when payments are cleared or the receipt is cancelled.
     */
    private CouponHandler couponHandler;

    /**
     * Payment forms defined in the POS configuration. It stays null when creation fails in the
     * constructor, and findPaymentForm then reports a missing form.
     */
    private PaymentForms paymentForms = null;

    /**
     * Caller-facing line copies keyed by sale line id. Only lines added through addProduct appear
     * here, and refreshItemReceipts drops those the sale no longer holds.
     */
    private Map<Integer, ItemReceipt> itemReceipts = new HashMap<Integer, ItemReceipt>();
    /**
     * Keyed by the caller's payment item id, so a repeated addPayment with the same id returns the
     * stored receipt instead of paying twice.
     */
    private Map<Integer, PaymentReceipt> paymentReceipts = new HashMap<Integer, PaymentReceipt>();

    /**
     * Set by startPayment, so getReceiptState reports PAYMENT rather than OPEN until the receipt
     * is saved, closed or its payments are cleared.
     */
    private boolean paymentStarted = false;
    /**
     * Set while addPayment runs. closeReceipt refuses to start while it is set, and volatile makes
     * a change made on one thread visible to others.
     */
    private volatile boolean paymentInProgress = false;
    /**
     * Set while closeReceipt runs; addPayment refuses to start while it is set.
     */
    private volatile boolean cancelInProgress = false;

    /**
     * Sum over cash payments of the amount tendered above the amount applied; getReceiptState adds
     * it to the change it reports.
     */
    private Amount cashBalance = AmountParser.ZERO;

    ReceiptManager(ReceiptContext uiContext, CardPaymentLog logger, String label) {
        this.uiContext = uiContext;
        this.logger = logger;
        this.label = label;

        // Card payment availability, the registered card services and the coupon services together
        // decide which payment forms are built.
        boolean cardPaymentEnabled = ApplicationContext.getPosController().isCardPaymentEnabled();
        ICardPaymentServiceInfo[] cardPaymentServices = ApplicationContext.getCardPaymentManager().getRegisteredServices();
        CouponService[] couponServices = ApplicationContext.getCouponServiceRegistry().getServices();
        try {
            paymentForms = SaleFactory.createPaymentForms(ApplicationContext.getSettings()
                    .getPosConfig(), cardPaymentEnabled, cardPaymentServices, couponServices);
        } catch (PaymentFormsException e) {
            // On failure the stack trace is printed and construction still completes, with
            // paymentForms left null.
            e.printStackTrace();
        }

        createdAt = Clock.now();
    }

    public Money getAmount() {
        return createdAt;
    }

    public String getLabel() {
        return label;
    }

    public void openReceipt() throws SaleException, DocumentException {
        // Any sale still held is cancelled, with its record kept, before a new one replaces it.
        if (sale != null) {
            sale.cancel(true, null);
        }

        boolean saleOptionEnabled = PosServices.getSettings().isSaleOptionEnabled();
        // The flag arguments fix this sale's options. Only the sale option setting comes from
        // configuration, and ReceiptCallbacks answers the sale's amount checks through the POS
        // controller.
        sale = SaleFactory.createSale(
                YesNoOption.YES,
                true,
                saleOptionEnabled,
                false,
                true,
                true,
                false,
                new ReceiptCallbacks(this),
                false,
                false,
                false,
                AmountParser.ZERO,
                AmountParser.ZERO,
                false,
                YesNoChoice.NO,
                false,
                false,
                false,
                false,
                false,
                false,
                SplitMode.VDPR_STANDARD,
                0,
                false);
        sale.open();
        saleItems = sale.getItems();
        // The active working line is the one addProduct uses for every lookup.
        saleLine = saleItems.addItem(true);
        saleLine.setActive(true);
        // Coupon handling is bound to the receipt number of the newly opened sale.
        couponHandler = new CouponHandler(ApplicationContext.getCouponServiceRegistry(), sale.getReceiptNumber());
        sale.getDocument();

        // Fresh maps, a zero cash balance and a cleared payment flag start the new receipt with no
        // caller-visible lines or payments.
        itemReceipts = new HashMap<Integer, ItemReceipt>();
        paymentReceipts = new HashMap<Integer, PaymentReceipt>();
        cashBalance = AmountParser.ZERO;
        paymentStarted = false;
    }

    public ReceiptState getReceiptState() {
        // Line quantities and values are refreshed first, so the copies placed in the state match
        // the sale.
        refreshItemReceipts();

        ReceiptState state = new ReceiptState();
        // With no open receipt, only the IDLE status and the label are set.
        if (sale == null) {
            state.setStatus(ReceiptStatus.IDLE);
        } else {
            state.setTransactionId(sale.getTransactionId());
            // A document that cannot be read leaves the content unset without stopping the rest of
            // the state.
            try {
                state.setDocumentContent(sale.getDocument()
                        .getContent());
            } catch (Exception e) {
            }
            state.setTotalValue(sale.getTotalValue());
            state.setTotalQuantity(sale.getTotalQuantity());

            Amount amountDue = sale.getPayments()
                    .getAmountDue();
            // A negative amount due means overpayment. Due -5 with cash balance 2 gives change 7
            // and due 0. Otherwise change is the cash balance alone, and the due amount passes
            // through.
            if (amountDue.signum() == -1) {
                state.setChange(amountDue.negate()
                        .add(cashBalance));
                state.setAmountDue(AmountParser.ZERO);
            } else {
                state.setChange(AmountParser.ZERO.add(cashBalance));
                state.setAmountDue(amountDue);
            }

            // The lists are copied before saveReceipt runs, because a successful save closes the
            // receipt and clears both maps.
            state.setItems(new ArrayList<>(itemReceipts.values()));
            state.setPayments(new ArrayList<>(paymentReceipts.values()));

            // Reading the state can complete the receipt. Once it has lines and nothing is due,
            // saveReceipt saves and closes it and the status becomes COMPLETED. Any exception from
            // saveReceipt, such as an abandoned save, yields ERROR.
            try {
                if (saveReceipt()) {
                    state.setStatus(ReceiptStatus.COMPLETED);
                } else if (paymentStarted) {
                    state.setStatus(ReceiptStatus.PAYMENT);
                } else {
                    state.setStatus(ReceiptStatus.OPEN);
                }
            } catch (Exception e) {
                state.setStatus(ReceiptStatus.ERROR);
            }
        }

        if (label != null) {
            state.setLabel(label);
        }

        return state;
    }

    private void refreshItemReceipts() {
        // Rebuilds the map from the sale's current lines, so entries for removed lines vanish.
        // Lines without a stored copy stay absent, and lines that fail to load are dropped.
        if (sale == null) {
            itemReceipts.clear();
        } else {
            Map<Integer, ItemReceipt> updatedItems = new HashMap<Integer, ItemReceipt>();

            for (int i = 0; i < saleItems.size(); i++) {
                try {
                    SaleItem saleLine = saleItems.get(i);
                    ItemReceipt itemReceipt = itemReceipts.get(saleLine.getId());
                    if (itemReceipt != null) {
                        itemReceipt.setQuantity(saleLine.getQuantity());
                        itemReceipt.setValue(saleLine.getValue());
                        updatedItems.put(saleLine.getId(), itemReceipt);
                    }
                } catch (SaleException e) {
                }
            }

            itemReceipts = updatedItems;
        }
    }

    public ItemReceipt addProduct(String catalog, String code, String name, String packing)
            throws Exception {
        if (sale == null) {
            throw new Exception(Messages.forLanguage(uiContext.getLanguage())
                    .get("TPosHTSCReceipt.Paragon_nie_jest_otwarty"));
        }

        ItemReceipt itemReceipt = new ItemReceipt();
        ItemReceipt linkedItem = new ItemReceipt();

        // The lookup goes through the working line, so the found product stays on that line until
        // it is committed or rolled back.
        ProductLookup productLookup = saleLine.getProductLookup();
        ProductSearch productSearch = new ProductSearch(uiContext, catalog, code, name, packing);

        // Sprawdzanie występowania towaru o podanym kodzie
        if (productLookup.find(catalog, productSearch, SearchOption.NO, false) != LookupResult.PRODUCT_FOUND) {
            throw new Exception(Messages.forLanguage(uiContext.getLanguage())
                    .get("TPosHTSCReceipt.Brak_towaru_o_podanym_kodzie"));
        }
        SaleLine product = saleLine.getProductLookup()
                .getProduct();

        // An info-only search returns product details with no id or value, rolls back the working
        // line and stores nothing.
        if (productSearch.infoOnly) {
            itemReceipt.setName(productSearch.getName());
            itemReceipt.setUnit(productSearch.getUnitName(product));
            itemReceipt.setQuantity(productSearch.getQuantity(product));
            itemReceipt.setAdditionFlag(productSearch.isAddition(product));
            itemReceipt.setInfoOnly(true);

            saleLine.rollback();
            return itemReceipt;
        }

        Amount productDiscount = AmountParser.ZERO;
        Amount productAddition = AmountParser.ZERO;

        // A price difference that is not positive, or any difference on an addition product, is
        // reported as an addition. A positive one is a discount, negated for reversed lines. For
        // example, difference 3 on a reversed normal product gives discount -3 and addition 0.
        if (!saleLine.getPriceDifference()
                .isPositive() || productSearch.isAddition(product)) {
            productAddition = saleLine.getPriceDifference();
        } else {
            productDiscount = saleLine.getPriceDifference();
            if (saleLine.isReversed()) {
                productDiscount = productDiscount.negate();
            }
        }

        // When the given code is a coupon barcode of this product, discount becomes one and the
        // whole difference is reported as the addition.
        if (hasCouponCode(saleLine.getProductLookup()
                .getProduct(), code)) {
            productDiscount = AmountParser.ONE;
            productAddition = saleLine.getPriceDifference();
        }

        itemReceipt.setId(saleLine.getId());
        itemReceipt.setName(productSearch.getName());
        itemReceipt.setCode(ProductSearch.formatCode(product.getCode()));
        itemReceipt.setUnit(product.getUnit()
                .getName());
        itemReceipt.setQuantity(saleLine.getQuantity());
        itemReceipt.setValue(saleLine.getValue());
        // A zero quantity step keeps the raw quantity; otherwise the quantity is rounded to the
        // product's step.
        if (product.getQuantityStep()
                .isZero()) {
            itemReceipt.setRoundedQuantity(saleLine.getQuantity());
        } else {
            itemReceipt.setRoundedQuantity(saleLine.getQuantity()
                    .round(product.getQuantityStep(), 2));
        }
        itemReceipt.setTaxSymbol(product.getTaxRate()
                .getSymbol());
        itemReceipt.setDiscount(productDiscount);
        itemReceipt.setAddition(productAddition);
        itemReceipt.setDescription(productSearch.getDescription(product));
        itemReceipt.setComment(productSearch.getComment(product));

        try {
            // The linked product gets the id one above this line's id and shares its discount and
            // addition. Any failure while loading it leaves the item without a linked item.
            DocumentId linkedProductId = product.getLinkedProductId();

            if (!linkedProductId.isEmpty()) {
                SaleLine linkedProduct = SaleFactory.loadProduct(SaleFactory.getDatabase()
                        .getProductRepository()
                        .findById(linkedProductId));
                linkedItem.setId(itemReceipt.getId() + 1);
                linkedItem.setName(linkedProduct.getName());
                linkedItem.setCode(ProductSearch.formatCode(linkedProduct.getCode()));
                linkedItem.setUnit(linkedProduct.getUnit()
                        .getName());
                linkedItem.setQuantity(linkedProduct.getQuantity());
                if (linkedProduct.getQuantityStep()
                        .isZero()) {
                    linkedItem.setRoundedQuantity(linkedProduct.getQuantity());
                } else {
                    linkedItem.setRoundedQuantity(linkedProduct.getQuantity()
                            .round(linkedProduct.getQuantityStep(), 2));
                }

                linkedItem.setTaxSymbol(linkedProduct.getTaxRate()
                        .getSymbol());
                linkedItem.setDiscount(productDiscount);
                linkedItem.setAddition(productAddition);
                itemReceipt.setLinkedItem(linkedItem);
            }

        } catch (Exception e) {
        }

        // Committing keeps the product on the sale before its copy is recorded under the line id.
        saleLine.commit();

        itemReceipts.put(itemReceipt.getId(), itemReceipt);
        return itemReceipt;
    }

    /**
     * True only when a product code's barcode equals the given value and its barcode quantity is
     * zero or negative.
     */
    private boolean hasCouponCode(SaleLine product, String code) {
        for (ProductCode productCode : product.getCodes()) {
            if (productCode.getBarcode()
                    .getCode()
                    .equals(code)) {
                if (!productCode.getBarcode()
                        .getQuantity()
                        .isPositive()) {
                    return true;
                }
            }
        }

        return false;
    }

    public void removeItem(String persistenceId) throws SaleException {
        // Lines that fail to load are skipped, and the first line whose id equals the parsed
        // persistenceId is removed; a non-numeric id is parsed as -1. The stored copy disappears
        // at the next refreshItemReceipts.
        for (int i = 0; i < saleItems.size(); i++) {
            SaleItem saleItem;
            try {
                saleItem = saleItems.get(i);
            } catch (SaleException e) {
                continue;
            }

            if (saleItem.getId() == CardPaymentUtils.parseInt(persistenceId, -1)) {
                sale.getItems()
                        .remove(i, true);
                break;
            }
        }
    }

    public void setTaxId(String taxId) throws Exception {
        try {
            if (taxId == null || taxId.length() == 0) {
                return;
            }

            // A receipt is opened before validation, so even a rejected tax id leaves a new
            // receipt open.
            if (sale == null) {
                openReceipt();
            }

            if (!PosServices.getTaxIdValidator()
                    .isValid(taxId)) {
                throw new Exception(Messages.forLanguage(uiContext.getLanguage())
                        .get("TPosHTSCReceipt.NIP_niepoprawny"));
            }

            sale.getDocument()
                    .setTaxId(taxId);
        } catch (Exception e) {
            throw (e);
        }
    }

    public void startPayment() {
        sale.beginPayment();
        paymentStarted = true;
    }

    public PaymentReceipt addPayment(int paymentFormIndex,
                                     int paymentItemId,
                                     String paymentAmount,
                                     String collectedAmount)
            throws Exception {

        if (sale == null) {
            throw new Exception(Messages.forLanguage(uiContext.getLanguage())
                    .get("TPosHTSCReceipt.Paragon_nie_jest_otwarty"));
        }
        // These checks keep payments from overlapping each other or a running closeReceipt.
        if (paymentInProgress) {
            throw new Exception(Messages.forLanguage(uiContext.getLanguage())
                    .get("TPosHTSCReceipt.Trwa_juz_operacja_platnosci"));
        }
        if (cancelInProgress) {
            throw new Exception(Messages.forLanguage(uiContext.getLanguage())
                    .get("TPosHTSCReceipt.Trwa_operacja_anulowania_paragonu"));
        }

        try {
            // The flag is cleared in finally, so every return and exception path releases it.
            paymentInProgress = true;

            PaymentReceipt paymentReceipt = null;
            PaymentReceipt previousReceipt = paymentReceipts.get(paymentItemId);

            // A known payment item id returns its earlier receipt unchanged, without charging
            // again.
            if (previousReceipt != null) {
                return previousReceipt;
            }

            paymentReceipt = new PaymentReceipt();
            paymentReceipt.setFormIndex(paymentFormIndex);
            paymentReceipt.setItemId(paymentItemId);
            Amount paymentValue = AmountParser.ZERO;

            Amount amountDue = sale.getPayments()
                    .getAmountDue();

            // Both caller amounts are parsed and rounded to the cent before use.
            Amount balanceAmount = AmountParser.parse(paymentAmount)
                    .round(AmountParser.CENT, 3);
            Amount tendered = AmountParser.parse(collectedAmount)
                    .round(AmountParser.CENT, 3);
            PaymentSet payments = sale.getPayments();
            Currency currency = findDefaultCurrency();
            PaymentForm currencyPaymentForm = findPaymentForm(currency, paymentFormIndex);
            // When nothing is left to pay, a card payment returns a receipt for the requested
            // amount without charging or storing it; any other form is refused.
            if (amountDue.signum() <= 0) {
                if (currencyPaymentForm.getDefinition()
                        .getType() == PaymentKind.CARD) {
                    paymentReceipt.setAmount(balanceAmount);
                    paymentReceipt.setTendered(balanceAmount);
                    return paymentReceipt;
                } else {
                    throw new Exception(Messages.forLanguage(uiContext.getLanguage())
                            .get("TPosHTSCReceipt.Wartosc_platnosci_pokrywa_wartosc_paragonu"));
                }
            } else {
                if (currencyPaymentForm.getDefinition()
                        .getType() == PaymentKind.CARD) {
                    // A card payment always charges the full amount due and ignores the requested
                    // amount. A declined or cancelled transaction throws before the form is
                    // credited.
                    paymentValue = amountDue;
                    runCardPayment(currencyPaymentForm.getDefinition()
                            .getCardServiceName(), paymentValue);
                    currencyPaymentForm.setAmount(currencyPaymentForm.getAmount()
                            .add(paymentValue));
                    paymentReceipt.setAmount(paymentValue);
                    paymentReceipt.setTendered(paymentValue);
                } else if (currencyPaymentForm.getDefinition()
                        .getType() == PaymentKind.COUPON) {
                    paymentValue = requestCouponValue(currencyPaymentForm, amountDue);
                    // Only coupons whose service name is Spoof or empty credit the form here.
                    if (currencyPaymentForm.getDefinition()
                            .getServiceName()
                            .equals("Spoof")
                            || currencyPaymentForm.getDefinition()
                                    .getServiceName()
                                    .length() == 0) {
                        currencyPaymentForm.setAmount(currencyPaymentForm.getAmount()
                                .add(paymentValue));
                    }
                    paymentReceipt.setAmount(paymentValue);
                    paymentReceipt.setTendered(paymentValue);
                } else if (currencyPaymentForm.getDefinition()
                        .getType() == PaymentKind.CASH) {
                    // Cash applies the requested amount and adds what was tendered above it to
                    // cashBalance: payment 50 with 80 tendered adds 30.
                    paymentValue = balanceAmount;
                    currencyPaymentForm.setAmount(currencyPaymentForm.getAmount()
                            .add(paymentValue));
                    cashBalance = cashBalance.add(tendered.subtract(paymentValue));
                    paymentReceipt.setAmount(paymentValue);
                    paymentReceipt.setTendered(tendered);
                } else {
                    throw new Exception(Messages.forLanguage(uiContext.getLanguage())
                            .get("TPosHTSCReceipt.Nieobslugiwna_forma_platnosci"));
                }

                // Only an overpayment sets change on the currency: due 30 and payment 50 give
                // change 20, while an underpayment sets none.
                Amount changeValue = amountDue.subtract(paymentValue);
                if (changeValue.signum() < 0) {
                    changeValue = changeValue.negate();
                } else if (changeValue.signum() > 0) {
                    changeValue = AmountParser.ZERO;
                }
                if (!changeValue.isZero()) {
                    currency.setChange(changeValue);
                }
                currencyPaymentForm.commit();
                currency.recalculate();
                payments.recalculate();

                // Only payments that reach this point are stored, so a later call with the same
                // item id returns this receipt.
                paymentReceipts.put(paymentItemId, paymentReceipt);
                return paymentReceipt;
            }

        } finally {
            paymentInProgress = false;
        }
    }

    private PaymentForm findPaymentForm(Currency currency, int paymentFormIndex) throws Exception {

        try {
            logger.log(Level.INFO, "Lista form płatności: ");

            // Every defined form is logged with its 1-based number, the same numbering
            // paymentFormIndex uses.
            for (int i = 0; i < paymentForms.size(); i++) {
                PaymentFormDef definition = paymentForms
                        .get(i, false);
                logger.log(Level.INFO, i + 1 + " " + definition.getName() + " " + paymentForms.getType(i)
                        .toString());

            }

            // The definition picked by the 1-based index is matched to the currency's form by
            // name.
            PaymentFormDef paymentFormDef = paymentForms
                    .get(paymentFormIndex - 1, false);

            for (int i = 0; i < currency.getPaymentFormCount(); i++) {
                PaymentForm paymentForm;
                try {
                    paymentForm = currency.getPaymentForm(i);
                } catch (Exception e) {
                    throw new Exception(e.getMessage());
                }
                if (paymentForm.getDefinition()
                        .getName()
                        .equals(paymentFormDef.getName())) {
                    return paymentForm;
                }
            }
        } catch (Exception e) {
            // Any failure, including an out-of-range index or null paymentForms, is logged and
            // becomes the same missing-form error as finding no match.
            logger.log(Level.SEVERE, "Błąd wiązania płatności: " + e.toString());
            throw new Exception(Messages.forLanguage(uiContext.getLanguage())
                    .get("TPosHTSCReceipt.Brak_formy_platnosci"));
        }

        throw new Exception(Messages.forLanguage(uiContext.getLanguage())
                .get("TPosHTSCReceipt.Brak_formy_platnosci"));
    }

    private Currency findDefaultCurrency() throws Exception {
        PaymentSet payments = sale.getPayments();
        // Returns the first currency marked default, skipping currencies that fail to load.
        for (int i = 0; i < payments.getCurrencyCount(); i++) {
            Currency currency;
            try {
                currency = payments.getCurrency(i);
                if (!currency.isDefault()) {
                    continue;
                }
                return currency;
            } catch (Exception e) {
                continue;
            }
        }

        throw new Exception(Messages.forLanguage(uiContext.getLanguage())
                .get("TPosHTSCReceipt.W_programie_nie_zdefiniowano_waluty_domyslnej"));
    }

    public void closeReceipt(boolean record) throws Exception {
        if (paymentInProgress) {
            throw new Exception(Messages.forLanguage(uiContext.getLanguage())
                    .get("TPosHTSCReceipt.Trwa_juz_operacja_platnosci"));
        }

        try {
            cancelInProgress = true;

            // An open sale is cancelled first, keeping its record only when record is true, and
            // its coupons are then settled.
            if (sale != null && !sale.isClosed()) {
                sale.cancel(record, null);
                settleCoupons();
            }

            if (sale != null) {
                // The sale is closed and dropped whether or not it was already closed.
                sale.close();
                sale = null;
            }

            // With these cleared the manager is idle, which getReceiptState reports as IDLE.
            saleItems = null;
            saleLine = null;

            itemReceipts.clear();
            paymentReceipts.clear();

            cashBalance = AmountParser.ZERO;
            paymentStarted = false;
        } catch (Exception e) {
            // Errors are shown to the assistant and rethrown; cancelInProgress is cleared in
            // either case.
            uiContext.showDialog(MessageType.Error, ResponseType.None, DialogTarget.Assistant,
                    e.getLocalizedMessage(), true);
            throw e;
        } finally {
            cancelInProgress = false;
        }
    }

    public void clearPayments() throws PaymentException {
        // Settles the coupons of an open sale and resets caller-side payment tracking, so the
        // receipt reports OPEN again; item copies are kept.
        if (sale != null) {
            if (!sale.isClosed()) {
                settleCoupons();
            }
        }

        paymentReceipts.clear();

        cashBalance = AmountParser.ZERO;
        paymentStarted = false;
    }

    public ReceiptPrint printReceipt(String printerName) {
        ReceiptPrint receiptPrint = new ReceiptPrint();
        // Prints the sale document on the named printer, then returns its content.
        sale.getDocument()
                .print(printerName, null);
        receiptPrint.setContent(sale.getDocument()
                .getContent());
        return receiptPrint;
    }

    private void runCardPayment(String serviceName, Amount amount) throws Exception {
        ICardPaymentService paymentService = ApplicationContext.getCardPaymentManager()
                .getServiceByName(serviceName);
        // The session waits for a card swipe only when the service offers that feature.
        CardSession cardPaymentSession = new CardSession(uiContext,
                paymentService.isFeatureWaitForCardSwipe());
        ICardPaymentEditor paymentEditor = createCardEditor(serviceName, amount);
        ICardPaymentTransaction paymentTransaction = paymentService.createTransaction(cardPaymentSession);
        // The monitor, when present, records the execute step before the transaction and the
        // acceptance result after it.
        if (CardPaymentMonitor.instance != null) {
            CardPaymentMonitor.instance.report(MonitorChannel.DEFAULT,
                    TCardPaymentFactory.TMonCardPaymentOperationTypes.ExecutePayment, "");
        }

        paymentTransaction.executePayment(paymentEditor);

        if (CardPaymentMonitor.instance != null) {
            CardPaymentMonitor.instance.report(MonitorChannel.DEFAULT,
                    TCardPaymentFactory.TMonCardPaymentOperationTypes.IsAcceptance,
                    String.valueOf(paymentEditor.isAcceptance()));
        }

        // Cancellation is checked before acceptance, so a cancelled session reports the cancel
        // message rather than the decline text.
        if (cardPaymentSession.isCancelled()) {
            throw new Exception(Messages.forLanguage(uiContext.getLanguage())
                    .get("TPosHTSCReceipt.Anulowano_platnosc"));
        }
        if (!paymentEditor.isAcceptance()) {
            throw new Exception(paymentEditor.getDeclinedMessage());
        }
    }

    private ICardPaymentEditor createCardEditor(String serviceName, Amount amount) {
        int printerCpi = 0;
        String printerFontName = "";
        PrinterConfig printerConfig = null;

        // If any printer lookup fails, the printer details keep their defaults (zero, empty and
        // null), and the editor is still built.
        try {
            printerCpi = ApplicationContext.getDeviceManager().getPrinterManager()
                    .getPrinter()
                    .getCpi();
            printerFontName = ApplicationContext.getDeviceManager().getPrinterManager()
                    .getPrinter()
                    .getFontName();

            printerConfig = ApplicationContext.getSettings()
                    .getPosConfig()
                    .getPrinterConfig();
        } catch (Exception e) {
        }
        // The editor describes a sale for the given amount with a zero second amount. It is tied
        // to this station, transaction and receipt number.
        return TCardPaymentFactory.createCardPaymentEditor(
                ICardPaymentEditor.CP_Direction.CPD_Sale,
                false,
                amount,
                AmountParser.ZERO,
                ApplicationContext.getStation().getId(),
                sale.getTransactionId(),
                printerCpi,
                printerFontName,
                printerConfig,
                serviceName,
                sale.getReceiptNumber(),
                ApplicationContext.getPrintContext(),
                ApplicationContext.getDisplayContext(),
                ApplicationContext.getWindowContext());
    }

    private Amount requestCouponValue(PaymentForm paymentForm, Amount amountDue)
            throws Exception {
        Amount couponValue = AmountParser.ZERO;
        String serviceName = paymentForm.getDefinition()
                .getServiceName();

        // Spoof or unnamed services have the assistant type the coupon value. Other services have
        // the client scan the coupon, and its value comes from redemption.
        if (serviceName.equals("Spoof") || serviceName.length() == 0) {
            // Wprowadz wartość bonu
            String question = Messages.forLanguage(uiContext.getAssistantLanguage())
                    .get("TPosHTSCReceipt.Podaj_wartosc_bonu");
            String value = (String) uiContext.showDialog(MessageType.Info,
                    ResponseType.Double, DialogTarget.Assistant, question, true);

            // No answer cancels the payment.
            if (value == null || value.length() == 0) {
                throw new Exception(Messages.forLanguage(uiContext.getLanguage())
                        .get("TPosHTSCReceipt.Anulowano_platnosc"));
            }

            couponValue = AmountParser.parse(value);

            // A value above the amount due is refused unless the form allows change; an equal
            // value passes.
            if (couponValue.compareTo(amountDue) == 1) {
                if (!paymentForm.getDefinition()
                        .isChangeAllowed()) {
                    throw new Exception(Messages.forLanguage(uiContext.getLanguage())
                            .get("TPosHTSCReceipt.Kwota_kuponu_przekracza_wartosc_do_zaplaty_Nie_mozna_wydawac_reszty"));
                }
            }

        } else {
            // Skanuj bon w celu dodania do paragonu
            String question = Messages.forLanguage(uiContext.getLanguage())
                    .get("TPosHTSCReceipt.Skanuj_bon_w_celu_dodania_do_paragonu");
            String couponCode = (String) uiContext.showDialog(MessageType.Info,
                    ResponseType.String, DialogTarget.Client, question, true);

            if (couponCode == null || couponCode.length() == 0) {
                throw new Exception(Messages.forLanguage(uiContext.getLanguage())
                        .get("TPosHTSCReceipt.Anulowano_platnosc"));
            }

            CouponPayment paymentItem = redeemCoupon(paymentForm, couponCode);

            couponValue = paymentItem.getDetails()
                    .getAmount();
            if (couponValue.compareTo(amountDue) == 1) {
                if (!paymentForm.getDefinition()
                        .isChangeAllowed()) {
                    // The redeemed coupon is removed again before refusing, so it does not stay on
                    // the receipt.
                    couponHandler.remove(paymentItem);
                    throw new Exception(Messages.forLanguage(uiContext.getLanguage())
                            .get("TPosHTSCReceipt.Kwota_kuponu_przekracza_wartosc_do_zaplaty_Nie_mozna_wydawac_reszty"));
                }
            }
        }

        return couponValue;
    }

    public CouponPayment redeemCoupon(PaymentForm paymentForm, String couponCode) throws PaymentException {
        // A loyalty coupon is read with the customer context, validated against the sale and added
        // at the validated amount. A rejection, or no validation result, throws.
        if ("PCLCouponsPmtService".equals(paymentForm.getDefinition()
                .getServiceName())) {
            if (!ApplicationContext.getLoyaltyModule()
                    .isAvailable()) {
                throw new PaymentException("Brak serwisu PC-Loyalty.", false);
            }

            LoyaltyService loyalty = ApplicationContext.getLoyaltyModule()
                    .getService();
            LoyaltyCoupon couponInfo = ApplicationContext.getCouponReader()
                    .read(couponCode, loyalty.getCustomerContext(sale.getLoyaltyCustomer()))
                    .getCoupon();

            CouponValidation validationResult = loyalty.validateCoupon(new LoyaltySale((SaleDocument) sale),
                    sale.getLoyaltyCustomer(), couponInfo);
            if (validationResult != null) {
                if (validationResult.isAccepted()) {
                    return couponHandler.add(null, paymentForm,
                            couponInfo.getCode(), validationResult.getAmount(), sale.getOperator());
                } else {
                    throw new PaymentException("Bon niezaakceptowany. "
                            + validationResult.getMessage(), false);
                }
            } else {
                throw new PaymentException("Bon niezaakceptowany. "
                        + "W oparciu o istniejące pozycje transakcji oraz ich wartości, wprowadzony bon nie"
                        + " może zostać wykorzystany na tym paragonie.",
                        false);
            }
        } else {
            // Coupons of other services are added valued at the whole amount due.
            return couponHandler.add(null, paymentForm, couponCode,
                    sale.getPayments()
                            .getAmountDue(),
                    sale.getOperator());
        }
    }

    private void settleCoupons() throws PaymentException {
        // Each coupon is removed from the handler. For each loyalty coupon the loyalty service
        // releases the sale's coupons, and a missing service aborts with an error before the
        // handler is cleared.
        for (CouponPayment couponItem : couponHandler.getPayments()) {
            couponHandler.remove(couponItem);

            if ("PCLCouponsPmtService".equals(
                    couponItem.getDetails()
                            .getServiceName())) {
                LoyaltyService loyalty = ApplicationContext.getLoyaltyModule()
                        .getService();
                if (loyalty == null) {
                    throw new PaymentException(
                            Messages.forLanguage(uiContext.getLanguage())
                                    .get("TPosHTSCReceipt.Brak_serwisu_PC-Loyalty"),
                            false);
                }

                loyalty.releaseCoupons(new LoyaltySale((SaleDocument) sale), sale.getLoyaltyCustomer());
            }
        }

        couponHandler.clear();
    }

    /**
     * Saves only an existing sale that has lines and nothing due. Loops until the save succeeds or
     * cancel is chosen. Choice 0, or no answer, retries the same sale. Choice 1 closes the receipt
     * without keeping its record and rethrows, which getReceiptState reports as ERROR.
     */
    private boolean saveReceipt() throws Exception {
        if (sale == null) {
            return false;
        }

        // No lines, or an amount still due, returns false, so getReceiptState keeps reporting OPEN
        // or PAYMENT.
        if (saleItems.size() == 0) {
            return false;
        }

        Amount amountDue = sale.getPayments()
                .getAmountDue();
        if (amountDue.signum() > 0) {
            return false;
        }

        while (true) {
            try {
                logger.log(Level.INFO, "Zapis paragonu");

                // Each attempt uses a fresh task and loyalty callbacks. It waits for the save to
                // finish, then finishes the sale and closes it with its record kept.
                ReceiptSaveTask receiptSaveTask = new ReceiptSaveTask();
                LoyaltyCallbacks loyaltyCallbacks = new LoyaltyCallbacks(this, new ReceiptDialogs(uiContext));

                sale.save(receiptSaveTask, loyaltyCallbacks, DocumentType.RECEIPT);
                receiptSaveTask.waitForCompletion();
                sale.finish();
                closeReceipt(true);
                logger.log(Level.INFO, "Zapis paragonu zakończony");

                return true;
            } catch (Exception e) {
                logger.logException(Level.INFO, "Błąd zapisu paragonu", e);

                String message = Messages.forLanguage(uiContext.getAssistantLanguage())
                        .get("TPosHTSCReceipt.Blad_aplikacji_POS") + e.getMessage();
                // The two choices are joined with ';', with retry first at index 0 and cancel at
                // index 1.
                String choices = Messages.forLanguage(uiContext.getAssistantLanguage())
                        .get("TPosHTSCReceipt.Probuj_ponownie")
                        + ";"
                        + Messages.forLanguage(uiContext.getAssistantLanguage())
                                .get("TPosHTSCReceipt.Anuluj_paragon");

                Object answer = uiContext.showChoiceDialog(MessageType.Info, ResponseType.List,
                        DialogTarget.Assistant, message, choices, false);

                // Any answer other than 1 loops back for another attempt.
                int choice = 0;
                if (answer != null) {
                    choice = (Integer) answer;
                }

                if (choice == 1) {
                    closeReceipt(false);
                    throw new Exception(e);
                }
            }
        }

    }
}
