/*
 * Builds the application's services lazily as static singletons and rebuilds them as a set when
 * ApplicationMain holds a different config object. Every service getter calls init first. The
 * print, display, window and coupon-reader contexts are made once at class load and survive
 * rebuilds. The database is created on its first request and dropped on each rebuild, so the next
 * request connects with the new settings.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.ApplicationMain;

/**
 * The application's services as a sale reaches them, built from the settings ApplicationMain read
 * (pcpos7.conf of the working folder when it read none), and built again when it reads others.
 */
public class ApplicationContext {

    private static ScreenConfig config;
    private static AppSettings settings;
    private static DeviceManager deviceManager;
    private static CardPaymentManager cardPaymentManager;
    private static PosController posController;
    private static LoyaltyModule loyaltyModule;
    private static CouponServiceRegistry couponServiceRegistry;
    private static Station station;
    private static SaleDatabase database;
    private static final CouponReader couponReader = new CouponReader();
    private static final PrintContext printContext = new PrintContext();
    private static final DisplayContext displayContext = new DisplayContext();
    private static final WindowContext windowContext = new WindowContext();
    private static final ApplicationContext instance = new ApplicationContext();

    private static synchronized void init() {
        if (ApplicationMain.getSettings() == null) {
            ApplicationMain.configure("pcpos7.conf");
        }
        // An identity check: the same config object means the services are current, while a newly
        // read one rebuilds them all even when its content is equal.
        if (config == ApplicationMain.getSettings()) {
            return;
        }
        config = ApplicationMain.getSettings();
        settings = new AppSettings(config);
        // The order matters: the card-payment manager needs the device manager's printer, the POS
        // controller needs the card-payment manager, and the coupon registry needs the loyalty
        // module.
        deviceManager = new DeviceManager(settings.getPosConfig().getPrinterConfig());
        cardPaymentManager = new CardPaymentManager(settings.get("Application", "CardPayment", "None"), config,
                deviceManager.getPrinterManager().getPrinter());
        posController = new PosController(settings.getPosConfig(), cardPaymentManager);
        // PCLoyalty is on only for the exact text "1".
        loyaltyModule = new LoyaltyModule("1".equals(settings.get("PCLoyalty", "Enabled", "0")));
        couponServiceRegistry = new CouponServiceRegistry(loyaltyModule);
        station = new Station(settings.getPosConfig().getStationId());
        // Drops the old connection, so getDatabase makes a new one from the new settings on its
        // next call.
        database = null;
    }

    public static AppSettings getSettings() {
        init();
        return settings;
    }

    public static PosController getPosController() {
        init();
        return posController;
    }

    public static CardPaymentManager getCardPaymentManager() {
        init();
        return cardPaymentManager;
    }

    public static CouponServiceRegistry getCouponServiceRegistry() {
        init();
        return couponServiceRegistry;
    }

    public static LoyaltyModule getLoyaltyModule() {
        init();
        return loyaltyModule;
    }

    public static CouponReader getCouponReader() {
        return couponReader;
    }

    public static DeviceManager getDeviceManager() {
        init();
        return deviceManager;
    }

    public static Station getStation() {
        init();
        return station;
    }

    public static PrintContext getPrintContext() {
        return printContext;
    }

    public static DisplayContext getDisplayContext() {
        return displayContext;
    }

    public static WindowContext getWindowContext() {
        return windowContext;
    }

    /** The sale database of [Database], connected on first use; the stock and lots run on it too. */
    public static synchronized SaleDatabase getDatabase() throws DocumentException {
        // Both methods are static synchronized on the class, so init re-enters the same lock here
        // and no second thread can make another database.
        init();
        if (database == null) {
            database = new SaleDatabase(settings.get("Database", "Url", ""), settings.get("Database", "User", ""),
                    settings.get("Database", "Password", ""));
        }
        return database;
    }

    public static ApplicationContext getInstance() {
        return instance;
    }

    /** Opens a document read from the database (DocumentReader) in the application. */
    public void loadDocument(Struct document) {
        // Replaces the global current document with one typed by the row's TypDok value.
        DocumentState.current = new DocumentState(document.getInt("TypDok"), document);
    }
}
