/*
 * Static helpers that each construct one ConfigDevice implementation from the screen config. Only
 * the shop and secure services also take a shop number, and the secure one takes key-storage file
 * paths and a password.
 */
package unnamed;

public class ServiceFactory {

    public static ConfigDevice createShopService(ScreenConfig screenConfig, String shopNumber) {
        return new ShopServiceDevice(screenConfig, shopNumber);
    }

    public static ConfigDevice createSecureService(ScreenConfig screenConfig, String shopNumber, String cardProviderFilePath, String sslFilePath, String sslFilePassword) {
        return new SecureService(screenConfig, shopNumber, cardProviderFilePath, sslFilePath, sslFilePassword);
    }

    public static ConfigDevice createOfflineService(ScreenConfig screenConfig) {
        return new OfflineService(screenConfig);
    }

    public static ConfigDevice createPlainService(ScreenConfig screenConfig) {
        return new PlainService(screenConfig);
    }
}
