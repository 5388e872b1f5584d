/*
 * Eagerly created singleton. getPepSettings rereads the [PeP] section from the current application
 * settings on every call and caches nothing.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.ApplicationMain;

/** The application's screen-side settings: the sections of the pcpos7.conf that the application was configured with. */
public class ScreenManager {

	private static final ScreenManager INSTANCE = new ScreenManager();

	public static ScreenManager getInstance() {
		return INSTANCE;
	}

	/** The [PeP] section of the application's settings, or null before ApplicationMain.configure. */
	public CardPaymentConfig getPepSettings() {
		ScreenConfig settings = ApplicationMain.getSettings();
		return settings == null ? null : ConfigLoader.loadSection(settings, "PeP");
	}
}
