/*
 * A single shared bundle whose texts are looked up under the returned bundle name.
 */
package unnamed;

/** Texts of the configuration panels. */
public class CfgMessages extends MessageBundle {

	private static final CfgMessages INSTANCE = new CfgMessages();

	public static CfgMessages bundle() {
		return INSTANCE;
	}

	@Override
	public String getBundleNameJar() {
		return "pl.com.galnolix.pcpos7.cfg.messages";
	}
}
