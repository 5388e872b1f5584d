/*
 * Checks the PC-Loyalty service devices built from the PCLoyaltyService section of a pcpos7.conf:
 * values read from the file, defaults for absent keys, and stored choices shown as their display
 * texts. Each changed parameter is then written back with updateParam, and the file is read again
 * through the offline service to see what was kept. The shop number handed to createShopService
 * overrides the file's and is never written back. The secure service takes its key store, card
 * file and password from its arguments.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShopServiceDeviceTest {

	@TempDir
	Path dir;

	/**
	 * Indexes parameters by name; if a name repeats, the last one wins.
	 */
	static Map<String, ConfigParam> params(ConfigDevice device) {
		Map<String, ConfigParam> map = new HashMap<>();
		for (ConfigParam p : device.getCfgParams()) {
			map.put(p.getName(), p);
		}
		return map;
	}

	@Test
	void loadsFromPcpos7ConfAndWritesEachTypeBack() throws Exception {
		String conf = dir.resolve("pcpos7.conf").toString();
		Files.writeString(Path.of(conf), "[PCLoyaltyService]\nPCLShopNumber=99\nCOM_Host=http://127.0.0.1:9090/pcl\n"
				+ "COM_ReadTimeoutSec=45\nImportDiscountRules=1\nLogLevel=INFO\n");
		// The "7" passed here wins over PCLShopNumber=99 in the file.
		ConfigDevice device = ServiceFactory.createShopService(new ScreenConfig(conf), "7");
		Map<String, ConfigParam> p = params(device);
		assertEquals("7", p.get("PCLShopNumber").getValue());
		assertEquals("http://127.0.0.1:9090/pcl", p.get("COM_Host").getValue());
		assertEquals("45", p.get("COM_ReadTimeoutSec").getValue());
		// This key is absent from the file, so the device's default shows.
		assertEquals("10", p.get("COM_ConnectTimeoutSec").getValue());
		// The stored 1 is shown as its choice text.
		assertEquals("Z serwisu PC-Loyalty online", p.get("ImportDiscountRules").getValue());
		assertEquals("Tak", p.get("DataExchangeExportDocumentWithRule").getValue());
		assertEquals("INFO", p.get("LogLevel").getValue());

		// One change of each parameter kind: an address, a key, a number, a yes/no choice given as
		// "0", a log level and the overridden shop number.
		String[][] changes = { { "COM_Host", "http://127.0.0.1:8081/pcl" }, { "TokenInstKey", "k3y" },
				{ "COM_ReadTimeoutSec", "60" }, { "DataExchangeExportDocumentWithRule", "0" }, { "LogLevel", "FINE" },
				{ "PCLShopNumber", "8" } };
		for (String[] c : changes) {
			p.get(c[0]).setValue(c[1]);
			device.updateParam(p.get(c[0]));
		}
		p = params(ServiceFactory.createOfflineService(new ScreenConfig(conf)));
		assertEquals("http://127.0.0.1:8081/pcl", p.get("COM_Host").getValue());
		assertEquals("k3y", p.get("TokenInstKey").getValue());
		assertEquals("60", p.get("COM_ReadTimeoutSec").getValue());
		assertEquals("Nie", p.get("DataExchangeExportDocumentWithRule").getValue());
		assertEquals("FINE", p.get("LogLevel").getValue());
		// The offline service has no shop number parameter, and the file still holds 99, so the
		// change to 8 was not written.
		assertEquals(null, p.get("PCLShopNumber"));
		assertEquals("99", new ScreenConfig(conf).getParam("PCLoyaltyService", "PCLShopNumber", ""));

		p = params(ServiceFactory.createSecureService(new ScreenConfig(conf), "7", "karty.xml", "pcl.p12", "tajne"));
		assertEquals("pcl.p12", p.get("COM_SSLKeyStorageFile").getValue());
		assertEquals("karty.xml", p.get("CardProviderFile").getValue());
		assertEquals("tajne", p.get("COM_SSLKeyStoragePassword").getValue());
	}
}
