/*
 * Static construction of the objects a self-checkout sale needs. createSale builds a SaleDocument
 * around the callbacks and copies every setting into it, some onto the document and some onto its
 * ReceiptState, turning option enums and amounts into the types those fields hold.
 * createPaymentForms builds an ordered list of payment forms and rejects it when two names clash.
 * loadProduct reads a product's line through the database that ApplicationContext supplies.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

import pl.com.galnolix.cardpayment.ICardPaymentServiceInfo;
import pl.com.galnolix.pcpos7.application.main.SetPrintMode;

/** Makes the sales, payment forms and products of the self-checkout. */
public class SaleFactory {

    /**
     * A sale and the settings of its lines and receipt: negativeStock YES lets stock go below
     * zero, ingredientsCheck YES keeps a shortage of ingredients as a warning, maxReceiptValue 0
     * and receiptDiscount (a rate) 0 set none, multiLevelSets prints set lines with their
     * components. splitMode tells whether promotion rules may split lines.
     */
    public static Sale createSale(YesNoOption negativeStock, boolean printPending, boolean discountAllowed,
            boolean lotTracking, boolean zeroValueAllowed, boolean applyLoyalty, boolean fixedPrice,
            SaleCallbacks callbacks, boolean priceEditable, boolean fromAccepted, boolean orderFlag,
            Amount maxReceiptValue, Amount receiptDiscount, boolean discountFromMenu, YesNoChoice ingredientsCheck,
            boolean lotMode, boolean serviceOnly, boolean loyaltyMode, boolean editionPermitted, boolean loaded,
            boolean alternateMode, SplitMode splitMode, int flags, boolean multiLevelSets) {
        SaleDocument sale = new SaleDocument(callbacks);
        // negativeStock is stored as an IngredientCheck: YES maps to YES, and any other value,
        // including null, maps to NO_CHECK_INGREDIENTS.
        sale.stockCheck = negativeStock == YesNoOption.YES ? IngredientCheck.YES : IngredientCheck.NO_CHECK_INGREDIENTS;
        sale.printPending = printPending;
        sale.discountAllowed = discountAllowed;
        sale.lotTracking = lotTracking;
        sale.zeroValueAllowed = zeroValueAllowed;
        sale.applyLoyalty = applyLoyalty;
        sale.fixedPrice = fixedPrice;
        sale.priceEditable = priceEditable;
        sale.fromAccepted = fromAccepted;
        sale.orderFlag = orderFlag;
        // Same pattern for the ingredient setting: only YesNoChoice.YES gives IngredientMode.YES.
        sale.ingredientMode = ingredientsCheck == YesNoChoice.YES ? IngredientMode.YES : IngredientMode.NO;
        sale.lotMode = lotMode;
        sale.loaded = loaded;
        sale.alternateMode = alternateMode;
        sale.splitMode = splitMode;
        sale.printMode = multiLevelSets ? SetPrintMode.MULTILEVEL : SetPrintMode.NONE;
        // The remaining settings go on the document's own ReceiptState; lotMode is written to both
        // the document and the state.
        ReceiptState state = sale.state;
        state.maxReceiptValue = new Money(maxReceiptValue.toBigDecimal());
        // A zero discount gives kind NONE; any other value is kept as a RATE, e.g. receiptDiscount
        // 5 gives a RATE discount holding 5.
        state.discountHolder = DiscountFactory.create(receiptDiscount.isZero() ? ValueType.NONE : ValueType.RATE,
                new Money(receiptDiscount.toBigDecimal()));
        state.discountFromMenu = discountFromMenu;
        state.lotMode = lotMode;
        state.serviceOnly = serviceOnly;
        state.loyaltyMode = loyaltyMode;
        state.editionPermitted = editionPermitted;
        state.flags = flags;
        return sale;
    }

    /**
     * Cash, then a card form for each registered card service when card payment is on, then a
     * coupon form for each coupon service. Names must differ, as the forms are found by name.
     */
    public static PaymentForms createPaymentForms(PosConfig config, boolean cardPaymentEnabled,
            ICardPaymentServiceInfo[] cardServices, CouponService[] couponServices) throws PaymentFormsException {
        PaymentForms forms = new PaymentForms();
        forms.forms.add(new PaymentFormDef(1, "Gotówka", PaymentKind.CASH, "", true));
        // The && short-circuits before cardServices.length is read, so with card payment off no
        // card form is added and cardServices is never touched.
        for (int i = 0; cardPaymentEnabled && i < cardServices.length; i++) {
            // Forms are numbered one past the current size. The first card service gets the plain
            // name and later ones carry the service name, e.g. cash 1, Karta 2, Karta X 3.
            forms.forms.add(new PaymentFormDef(forms.size() + 1, i == 0 ? "Karta" : "Karta " + cardServices[i].getName(),
                    PaymentKind.CARD, cardServices[i].getName(), false));
        }
        for (CouponService service : couponServices) {
            forms.forms.add(new PaymentFormDef(forms.size() + 1, "Bon " + service.getName(), PaymentKind.COUPON,
                    service.getName(), config.isCouponChangeAllowed()));
        }
        // A second form with the same name fails here, e.g. two coupon services both named X both
        // produce Bon X.
        Set<String> names = new HashSet<>();
        for (PaymentFormDef form : forms.forms) {
            if (!names.add(form.getName())) {
                throw new PaymentFormsException("Powtórzona nazwa formy płatności " + form.getName());
            }
        }
        return forms;
    }

    public static SaleLine loadProduct(Product product) throws DocumentException {
        return getDatabase().getProductRepository().load(product);
    }

    public static SaleDatabase getDatabase() throws DocumentException {
        return ApplicationContext.getDatabase();
    }
}
