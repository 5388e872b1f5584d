/*
 * Is a ShopServiceDevice built with null as its second argument and with a fixed unique device
 * name.
 */
package unnamed;

/** The shop service's settings as they are, without the shop number. */
class PlainService extends ShopServiceDevice {

    PlainService(ScreenConfig screenConfig) {
        super(screenConfig, null);
    }

    @Override
    public String getCfgDeviceUniqueName() {
        return "Serwis lojalnościowy PC-Loyalty";
    }
}
