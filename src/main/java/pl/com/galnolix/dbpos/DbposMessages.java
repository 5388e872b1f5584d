/*
 * One instance, made when the class loads, serves every caller through bundle(); getBundleNameJar
 * fixes the bundle's name.
 */
package pl.com.galnolix.dbpos;

import unnamed.MessageBundle;

/** Texts of the database tools. */
public class DbposMessages extends MessageBundle {

	private static final DbposMessages INSTANCE = new DbposMessages();

	public static DbposMessages bundle() {
		return INSTANCE;
	}

	@Override
	public String getBundleNameJar() {
		return "pl.com.galnolix.dbpos.messages";
	}
}
