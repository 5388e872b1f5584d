/*
 * Stands in for a fiscal printer by writing printouts to a text file. The constructor opens one
 * buffered UTF-8 writer on folder/fileName, and printNonFiscal writes a time line and the document
 * through that same writer. close ends the writer, so close must be the last call.
 */
package unnamed;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * The program's printer for work without a fiscal printer: each printout is appended, with its
 * time, to a text file in the folder of pcpos7.conf. The file stays open until close.
 */
class SpoofFiscalPrinter implements CardPaymentTerminal {

	private final String name;
	final Path file;
	private final Writer out;

	SpoofFiscalPrinter(String name, String folder, String fileName) throws FiscalPrinterException {
		this.name = name;
		this.file = Paths.get(folder).resolve(fileName);
		try {
			// CREATE with APPEND creates a missing file and keeps an existing one. An open failure
			// becomes a FiscalPrinterException that carries the path and the cause.
			out = Files.newBufferedWriter(file, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			throw new FiscalPrinterException("Nie można otworzyć pliku drukarki " + file + ": " + e.getMessage(), e);
		}
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public synchronized void printNonFiscal(String document) throws FiscalPrinterException {
		try {
			out.write("--- " + Clock.now().format("yyyy-MM-dd HH:mm:ss") + System.lineSeparator());
			out.write(document + System.lineSeparator());
			// Flushing each printout puts it in the file at once rather than leaving it in the
			// writer's buffer until close.
			out.flush();
		} catch (IOException e) {
			throw new FiscalPrinterException("Błąd zapisu do pliku drukarki " + file + ": " + e.getMessage(), e);
		}
	}

	@Override
	public synchronized void close() {
		try {
			out.close();
		} catch (IOException e) {
			// Closing only ends the file; what was printed is already written.
		}
	}
}
