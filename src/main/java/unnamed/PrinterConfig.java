/*
 * Reads the printer keys from the configuration on every call, with defaults of 17 characters per
 * inch, no font name and the file printer.txt.
 */
package unnamed;

/** The [Printer] section of pcpos7.conf: characters per inch, font, and the file the printer writes. */
public class PrinterConfig {

    private final ScreenConfig config;

    PrinterConfig(ScreenConfig config) {
        this.config = config;
    }

    int getCpi() {
        return config.readInt("Printer", "Cpi", 17);
    }

    String getFontName() {
        return config.readString("Printer", "Font", "");
    }

    String getFile() {
        return config.readString("Printer", "File", "printer.txt");
    }
}
