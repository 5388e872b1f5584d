/*
 * Keeps the application's settings in one static field that configure fills and getSettings reads,
 * so every caller sees the settings loaded last. The version is a fixed constant.
 */
package pl.com.galnolix.pcpos7.application.main;

import unnamed.ConfigLoader;
import unnamed.ScreenConfig;

/** The application's start: its settings file and its version. */
public class ApplicationMain {

	private static final String VERSION = "7.0";

	/**
	 * Shared by the whole application; each configure call replaces it.
	 */
	private static ScreenConfig settings;

	/** Reads the application's settings from the pcpos7.conf at path; a missing file gives the defaults. */
	public static void configure(String path) {
		settings = ConfigLoader.load(path);
	}

	/** The settings that configure read last, or null before it. */
	public static ScreenConfig getSettings() {
		return settings;
	}

	public static String getVersion() {
		return VERSION;
	}
}
