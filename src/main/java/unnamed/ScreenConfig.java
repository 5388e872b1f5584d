/*
 * Loads the whole file into memory once, in the constructor, and serves every read from that list,
 * so later outside edits to the file are not seen. Each write changes the list and then rewrites
 * the entire file. getParam and writeString are synchronized on the instance, and the other read
 * and write methods go through them. Section and key lookups scan the list from the top and take
 * the first match.
 */
package unnamed;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The settings file pcpos7.conf in INI form: "[Section]" lines, then "Key=Value" lines; names
 * compare without regard to case and lines starting with ';' or '#' are comments. A missing file
 * reads as empty, so every read gives its default. Writes keep the other lines as they are.
 */
public class ScreenConfig {

	private final Path file;
	private final List<String> lines = new ArrayList<>();

	public ScreenConfig(String path) {
		this.file = Paths.get(path);
		try {
			if (Files.exists(file)) {
				lines.addAll(Files.readAllLines(file, StandardCharsets.UTF_8));
			}
		} catch (IOException ex) {
			// A read failure is thrown unchecked, as the constructor declares no exception.
			throw new IllegalStateException("Nie można odczytać pliku " + path + ": " + ex.getMessage(), ex);
		}
	}

	/** The folder that holds the settings file; files that the settings name live there. */
	public String getFolder() {
		return file.toAbsolutePath().getParent().toString();
	}


	/** The value, or def when the section has no such key. */
	public synchronized String getParam(String section, String key, String def) {
		int at = find(section, key);
		return at < 0 ? def : value(lines.get(at));
	}

	public String readString(String section, String key, String def) {
		return getParam(section, key, def);
	}

	/** The value as an int; def when it is missing or not a number. */
	public int readInt(String section, String key, int def) {
		try {
			// The value is trimmed before parsing; a missing key parses the default's own text
			// back to def.
			return Integer.parseInt(getParam(section, key, String.valueOf(def)).trim());
		} catch (NumberFormatException ex) {
			return def;
		}
	}

	public synchronized void writeString(String section, String key, String value) throws ConfigException {
		// A null value is written as an empty value, which reads back as an empty string.
		String line = key + "=" + (value == null ? "" : value);
		int at = find(section, key);
		if (at >= 0) {
			lines.set(at, line);
		} else {
			int start = sectionStart(section);
			if (start < 0) {
				lines.add("[" + section + "]");
				lines.add(line);
			} else {
				// A new key goes after the section's last non-blank line, e.g. [A], x=1, blank,
				// [B] becomes [A], x=1, y=2, blank, [B]; a missing section is appended at the end
				// of the file.
				int end = start + 1;
				while (end < lines.size() && !isSection(lines.get(end))) {
					end++;
				}
				while (end > start + 1 && lines.get(end - 1).trim().isEmpty()) {
					end--;
				}
				lines.add(end, line);
			}
		}
		try {
			if (file.getParent() != null) {
				Files.createDirectories(file.getParent());
			}
			Files.write(file, lines, StandardCharsets.UTF_8);
		} catch (IOException ex) {
			throw new ConfigException("Nie można zapisać pliku " + file + ": " + ex.getMessage(), ex);
		}
	}

	public void writeInt(String section, String key, int value) throws ConfigException {
		writeString(section, key, String.valueOf(value));
	}

	private static boolean isSection(String line) {
		String t = line.trim();
		return t.startsWith("[") && t.endsWith("]");
	}

	private int sectionStart(String section) {
		for (int i = 0; i < lines.size(); i++) {
			String t = lines.get(i).trim();
			if (isSection(t) && t.substring(1, t.length() - 1).trim().equalsIgnoreCase(section)) {
				return i;
			}
		}
		return -1;
	}

	private int find(String section, String key) {
		int start = sectionStart(section);
		if (start < 0) {
			return -1;
		}
		for (int i = start + 1; i < lines.size() && !isSection(lines.get(i)); i++) {
			String t = lines.get(i).trim();
			int eq = t.indexOf('=');
			// eq > 0 skips lines that begin with '='; the scan stops at the next section header.
			if (eq > 0 && !t.startsWith(";") && !t.startsWith("#") && t.substring(0, eq).trim().equalsIgnoreCase(key)) {
				return i;
			}
		}
		return -1;
	}

	private static String value(String line) {
		// Everything after the first '=' is the value, so a=b=c gives b=c.
		return line.substring(line.indexOf('=') + 1).trim();
	}
}
