/*
 * The base constructor builds the device's parameter list first. This constructor then adjusts
 * that list and appends two string parameters, each read from the device's section with the given
 * path as its default.
 */
package unnamed;

/**
 * The shop service over SSL: adds the SSL key store file and the card-provider file. The given
 * paths and password are the values used until the section holds others.
 */
class SecureService extends ShopServiceDevice {

    SecureService(ScreenConfig screenConfig, String shopNumber, String cardProviderFilePath, String sslFilePath, String sslFilePassword) {
        super(screenConfig, shopNumber);
        for (ConfigParam param : params) {
            // Only an empty stored password is replaced, so a password already set in the section
            // is kept.
            if (param.getName().equals("COM_SSLKeyStoragePassword") && param.getValue().isEmpty()) {
                param.setValue(sslFilePassword);
            }
        }
        addString(screenConfig, ConfigParamFactory.create("COM_SSLKeyStorageFile", ParamType.vt_String, "Plik pclClient z certyfikatem SSL", sslFilePath, 0, 0));
        addString(screenConfig, ConfigParamFactory.create("CardProviderFile", ParamType.vt_String, "Plik dostawcy kart", cardProviderFilePath, 0, 0));
    }

    private void addString(ScreenConfig screenConfig, ConfigParam param) {
        // readString gives the section's value or, when the key is absent, the parameter's
        // default.
        param.setValue(screenConfig.readString(getSectionName(), param.getName(), param.getDefaultValue()));
        params.add(param);
    }

    @Override
    public String getCfgDeviceUniqueName() {
        return "Serwis lojalnościowy PC-Loyalty online (SSL)";
    }
}
