/*
 * Gives static access to the settings held by ApplicationContext and to one TaxIdValidator shared
 * by every caller.
 */
package unnamed;

/** The POS's services that a sale reaches outside the application context. */
public class PosServices {

    private static final TaxIdValidator taxIdValidator = new TaxIdValidator();

    public static AppSettings getSettings() {
        return ApplicationContext.getSettings();
    }

    public static TaxIdValidator getTaxIdValidator() {
        return taxIdValidator;
    }
}
