/*
 * The single instance is made when the class loads and owns one ApplicationContext for its whole
 * life; both getters only hand out these fixed objects.
 */
package pl.com.galnolix.pcpos7.application.main;

import unnamed.ApplicationContext;

/** The running application, one per process, and the context its services are handed. */
public class MainApplication {

	private static final MainApplication instance = new MainApplication();

	private final ApplicationContext applicationContext = new ApplicationContext();

	public static MainApplication getInstance() {
		return instance;
	}

	public ApplicationContext getApplicationContext() {
		return applicationContext;
	}
}
