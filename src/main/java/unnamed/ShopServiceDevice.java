/*
 * Exposes a fixed set of configuration parameters for a loyalty service and keeps their values in
 * screenConfig. The constructor builds the list once, and loadParam fills each entry from the
 * stored config or its default. updateParam writes an edited value back under the same section,
 * converting it by parameter type. The shop-number entry is never read from or written to config;
 * its value comes only from the constructor argument.
 */
package unnamed;

import java.util.ArrayList;

class ShopServiceDevice implements ConfigDevice {

    /**
     * Filled once during construction; getCfgParams exposes it in insertion order.
     */
    protected final ArrayList<ConfigParam> params = new ArrayList<ConfigParam>();
    private ScreenConfig screenConfig;

    /**
     * screenConfig must be assigned before addParams, because loadParam reads from it.
     */
    ShopServiceDevice(ScreenConfig screenConfig, String shopNumber) {
        this.screenConfig = screenConfig;
        addParams(shopNumber);
    }

    private void addParams(String shopNumber) {

        // The shop-number entry is added only for a non-null number and gets that number directly,
        // without loadParam.
        if (shopNumber != null) {
            ConfigParam shopNumberParam = ConfigParamFactory.create("PCLShopNumber", ParamType.vt_String, "Numer sklepu", "", 0, 0, true);
            shopNumberParam.setValue(shopNumber);
            params.add(shopNumberParam);
        }

        // Each parameter is created with its default, overwritten by loadParam from stored config,
        // then appended.
        ConfigParam host = ConfigParamFactory.create("COM_Host", ParamType.vt_String, "Adres serwera", "http://127.0.0.1:8080/pcloyalty", 0, 0, true);
        loadParam(host);
        params.add(host);

        ConfigParam sslPassword = ConfigParamFactory.create("COM_SSLKeyStoragePassword", ParamType.vt_StringPassword, "Hasło do pliku pclClient z certyfikatem SSL", "", 0, 0);
        loadParam(sslPassword);
        params.add(sslPassword);

        // The integer default must be integer text, since loadParam parses it with
        // Integer.valueOf.
        ConfigParam connectTimeout = ConfigParamFactory.create("COM_ConnectTimeoutSec", ParamType.vt_Integer
                , "Czas oczekiwania na połączenie z serwerem (sek.)", "10", 1, 600);
        loadParam(connectTimeout);
        params.add(connectTimeout);

        ConfigParam readTimeout = ConfigParamFactory.create("COM_ReadTimeoutSec", ParamType.vt_Integer
                , "Czas oczekiwania na przetworzenie transakcji przez serwer (sek.)", "30", 1, 600);
        loadParam(readTimeout);
        params.add(readTimeout);

        ConfigParam offlineDelay = ConfigParamFactory.create("OfflineTransmissionDelayMin", ParamType.vt_Integer
                , "Offline - czas pomiędzy kolejnymi transmisjami(min.)", "10", 1, 360000);
        loadParam(offlineDelay);
        params.add(offlineDelay);

        // Indexed lists are stored as an option index; loadParam falls back to findOptionIndex
        // when nothing is stored.
        ConfigParam importRules = ConfigParamFactory.create("ImportDiscountRules", ParamType.vt_IndexedList
                , "Import reguł rabatowych (offline)", 0, new String[]{"Bezpośrednio z bazy danych PC-Market", "Z serwisu PC-Loyalty online"});
        loadParam(importRules);
        params.add(importRules);

        ConfigParam exportRules = ConfigParamFactory.create("DataExchangeExportDocumentWithRule", ParamType.vt_IndexedList
                , "Powiązania transakcji z regułami - eksportowane przez wymianę danych", 1, new String[]{"Nie", "Tak"});
        loadParam(exportRules);
        params.add(exportRules);

        ConfigParam tokenInstId = ConfigParamFactory.create("TokenInstId", ParamType.vt_StringPassword, "Identyfikator instalacji dla API", "", 0, 0);
        loadParam(tokenInstId);
        params.add(tokenInstId);

        ConfigParam tokenInstKey = ConfigParamFactory.create("TokenInstKey", ParamType.vt_StringPassword, "Klucz instalacji dla API", "", 0, 0);
        loadParam(tokenInstKey);
        params.add(tokenInstKey);

        // The log level is a string list, stored and read back as its text.
        ConfigParam logLevel = ConfigParamFactory.create("LogLevel", ParamType.vt_StringList, "Poziom logowania w pliku \\log\\pcLoyalty_0.log", "FINEST"
                , new String[]{"SEVERE", "WARNING", "INFO", "FINE", "FINER", "FINEST"});
        loadParam(logLevel);
        params.add(logLevel);
    }

    private void loadParam(ConfigParam param) {
        switch (param.getType()) {
            case vt_StringPassword:
            case vt_StringList:
            case vt_String:
                // Skipping the shop number keeps the constructor's value from being replaced by
                // stored config.
                if (!param.getName().equals("PCLShopNumber")) {
                    param.setValue(screenConfig.readString(getSectionName(), param.getName(), param.getDefaultValue()));
                }
                break;
            case vt_IndexedList:
                param.setValue(screenConfig.readInt(getSectionName(), param.getName(), findOptionIndex(param)));
                break;
            case vt_Integer:
                // Throws NumberFormatException when the default is not integer text.
                int defValue = Integer.valueOf(param.getDefaultValue());
                param.setValue(String.valueOf(screenConfig.readInt(getSectionName(), param.getName(), defValue)));
                break;
            default:
                // Any other parameter type fails with an unchecked exception.
                throw new RuntimeException("Taki typ parametru nie jest obsługiwany: " + param.getType().toString());
        }
    }

    /**
     * Returns the position of the first option equal to the default value, or 0 when none matches;
     * for options {"A","B"} and default "B" it gives 1.
     */
    private int findOptionIndex(ConfigParam param) {
        String[] options = param.getOptions();

        for (int i = 0; i < options.length; i++) {
            if (options[i].equals(param.getDefaultValue())) {
                return i;
            }
        }

        return 0;
    }

    @Override
    public String getCfgDeviceName() {
        return "PCLoyaltyService";
    }

    @Override
    public String getCfgDeviceUniqueName() {
        return "Serwis lojalnościowy PC-Loyalty online";
    }

    @Override
    public String getCfgDeviceDescription() {
        return "";
    }

    @Override
    public ConfigParam[] getCfgParams() {
        // A new array each call, but its elements are the same parameter objects held in params.
        return params.toArray(new ConfigParam[params.size()]);
    }

    @Override
    public void updateParam(ConfigParam param) {
        // ConfigException from a write is rethrown unchecked. A NumberFormatException from parsing
        // is not caught here and propagates as is.
        try {
            switch (param.getType()) {
                case vt_StringPassword:
                case vt_StringList:
                case vt_String:
                    if (!param.getName().equals("PCLShopNumber")) {
                        screenConfig.writeString(getSectionName(), param.getName(), param.getValue());
                    }
                    break;
                case vt_IndexedList:
                    // The raw value must be integer text, the chosen option's index.
                    int index = Integer.valueOf(param.getRawValue());
                    screenConfig.writeInt(getSectionName(), param.getName(), index);
                    break;
                case vt_Integer:
                    // An unparsable value falls back to the parameter's default.
                    int value = CardPaymentUtils.parseIntOrDefault(param.getValue(), Integer.valueOf(param.getDefaultValue()));
                    screenConfig.writeInt(getSectionName(), param.getName(), value);
                    break;
                default:
                    throw new RuntimeException("Taki typ parametru nie jest obsługiwany: " + param.getType().toString());
            }
        } catch (ConfigException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public String getCfgClassName() {
        return "";
    }

    /**
     * Every read and write in this class uses this section name.
     */
    protected String getSectionName() {
        return "PCLoyaltyService";
    }
}
