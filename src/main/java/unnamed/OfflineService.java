/*
 * Passes null as the base device's second argument and gives itself a fixed device name.
 */
package unnamed;

/** The shop service's settings for offline work, without the shop number. */
class OfflineService extends ShopServiceDevice {

    OfflineService(ScreenConfig screenConfig) {
        super(screenConfig, null);
    }

    @Override
    public String getCfgDeviceUniqueName() {
        return "Serwis lojalnościowy PC-Loyalty offline";
    }
}
