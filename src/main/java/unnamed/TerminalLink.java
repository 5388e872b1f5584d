/*
 * Owns one socket and a buffer of received bytes. open, or the constructor for an accepted socket,
 * attaches the streams; buildMessage and send write frames; receive and receiveTimed return the
 * next whole frame, reading more only when the buffer holds none. takeFrame is the one place that
 * cuts frames out of pending, and abort reuses it to drop a partial tail. A connection must be
 * attached before send or receive, since both use the socket and streams that attach sets.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.logging.Level;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.TTag;

/**
 * The connection to a PeP terminal and the framing of its messages, used by both ends:
 * STX | body length (2 bytes) | body | ETX | LRC (XOR of the length, body and ETX bytes). The body
 * is direction ('0' to the terminal, '1' to the PC), type ("01"), operation (two digits), the value
 * in ASCII, FS, then the tags (TTag: field in 2 bytes, length in 1 byte, value).
 */
class TerminalLink {

	static final byte STX = 0x02;
	static final byte ETX = 0x03;
	static final byte FS = 0x1C;
	private static final int ATTEMPTS = 3;

	private final String address;
	private final CardPaymentLog logger;
	private final int connectTimeout;
	private final int readTimeout;
	private final int retryDelay;
	private final SocketFactory socketFactory;
	final String encoding;

	private Socket socket;
	private InputStream in;
	private OutputStream out;
	/** Bytes read that do not make a whole frame yet. */
	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
	/**
	 * Starts as the transaction timeout and is the only timeout that can change after
	 * construction.
	 */
	private int responseTimeout;

	TerminalLink(String address, CardPaymentLog logger, int connectTimeout, int readTimeout, int retryDelay,
			int transactionTimeout, SocketFactory socketFactory, String encoding) {
		this.address = address;
		this.logger = logger;
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
		this.retryDelay = retryDelay;
		this.responseTimeout = transactionTimeout;
		this.socketFactory = socketFactory;
		this.encoding = encoding;
	}

	/** The terminal's end of a connection it accepted; receive waits without a limit. */
	TerminalLink(Socket socket, String encoding) throws IOException {
		// A null logger makes log do nothing.
		this(socket.getRemoteSocketAddress().toString(), null, 0, 0, 0, 0, null, encoding);
		attach(socket);
	}

	/** Connects, trying ATTEMPTS times with retryDelay between the attempts. */
	void open() throws ECardPaymentException {
		// The port is the part after the last colon; everything before it is the host.
		int colon = address.lastIndexOf(':');
		IOException last = null;
		for (int attempt = 1; attempt <= ATTEMPTS; attempt++) {
			Socket s = null;
			try {
				s = socketFactory.createSocket();
				s.connect(new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))), connectTimeout);
				if (s instanceof SSLSocket) {
					// Without this the handshake would have no time limit. read later sets its own
					// timeout, replacing this one.
					s.setSoTimeout(connectTimeout);
					((SSLSocket) s).startHandshake();
				}
				attach(s);
				return;
			} catch (IOException ex) {
				last = ex;
				log(Level.WARNING, "Połączenie z terminalem " + address + " (próba " + attempt + "): " + ex);
				try {
					if (s != null) {
						s.close();
					}
				} catch (IOException e) {
				}
				// No pause follows the last attempt, so three failures cost two retry delays.
				if (attempt < ATTEMPTS) {
					CardPaymentUtils.sleep(retryDelay);
				}
			}
		}
		throw new ECardPaymentException("Brak połączenia z terminalem " + address + ": " + last.getMessage(), last);
	}

	void close() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException ex) {
			log(Level.WARNING, "Zamknięcie połączenia z terminalem: " + ex);
		}
		socket = null;
	}

	byte[] buildMessage(MessageDirection direction, MessageType type, OperationCode operation, String value, TTag... tags) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(direction.code);
		// Type and operation give four ASCII digits: type tt_01CardPayment with operation 5 gives
		// "0105", and any other type writes "00" first.
		body.writeBytes(String.format("%s%02d", type == MessageType.tt_01CardPayment ? "01" : "00", operation.code)
				.getBytes(StandardCharsets.US_ASCII));
		body.writeBytes(value.getBytes(StandardCharsets.US_ASCII));
		body.write(FS);
		for (TTag tag : tags) {
			// The field goes high byte first. write keeps only the low 8 bits, so the one-byte
			// length limits each tag value to 255 bytes.
			body.write(tag.getField() >> 8);
			body.write(tag.getField());
			body.write(tag.getValue().length);
			body.writeBytes(tag.getValue());
		}
		byte[] b = body.toByteArray();
		// Five extra bytes hold STX, two length bytes, ETX and LRC. The length counts only the
		// body, so a 10-byte body gives a 15-byte frame with length bytes 00 0A.
		byte[] frame = new byte[b.length + 5];
		frame[0] = STX;
		frame[1] = (byte) (b.length >> 8);
		frame[2] = (byte) b.length;
		System.arraycopy(b, 0, frame, 3, b.length);
		frame[frame.length - 2] = ETX;
		// The LRC is computed while its own slot is still zero, and lrc stops before that slot
		// anyway.
		frame[frame.length - 1] = lrc(frame);
		return frame;
	}

	void send(byte[] frame) throws ECardPaymentException {
		log(Level.FINE, "-> " + hex(frame));
		try {
			out.write(frame);
			out.flush();
		} catch (IOException ex) {
			throw new ECardPaymentException("Błąd wysyłania do terminala: " + ex.getMessage(), ex);
		}
	}

	/** The next whole frame, waiting at most readTimeout ms for each piece of it. */
	byte[] receive() throws ECardPaymentException {
		return read(readTimeout);
	}

	/** Like receive, but waits the response timeout; a frame cut by the timeout is kept for the next call. */
	byte[] receiveTimed() throws ECardPaymentException {
		return read(responseTimeout);
	}

	void setResponseTimeout(int millis) {
		responseTimeout = millis;
	}

	/** Drops what was read of a frame not yet complete. */
	void abort() {
		ByteArrayOutputStream whole = new ByteArrayOutputStream();
		// Whole frames already buffered are taken out and put back, so only an incomplete tail and
		// any bytes before an STX are lost.
		for (byte[] frame = takeFrame(); frame != null; frame = takeFrame()) {
			whole.writeBytes(frame);
		}
		pending.reset();
		pending.writeBytes(whole.toByteArray());
	}

	/** Both ends load the same PKCS12 store: its key serves the terminal, its certificate is trusted by the PC. */
	static SSLContext sslContext(String keyStore, String password) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream s = new FileInputStream(keyStore)) {
			ks.load(s, password.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password.toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ks);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		return context;
	}

	static byte lrc(byte[] frame) {
		byte lrc = 0;
		for (int i = 1; i < frame.length - 1; i++) {
			lrc ^= frame[i];
		}
		return lrc;
	}

	private void attach(Socket s) throws IOException {
		socket = s;
		in = s.getInputStream();
		out = s.getOutputStream();
	}

	private byte[] read(int timeout) throws ECardPaymentException {
		byte[] buffer = new byte[1024];
		try {
			// The timeout applies to each blocking read, not the whole frame, so a frame that
			// arrives in slow pieces can take longer in total.
			socket.setSoTimeout(timeout);
			while (true) {
				// Frames already buffered are returned first, so a frame that arrived together
				// with the previous one needs no read.
				byte[] frame = takeFrame();
				if (frame != null) {
					log(Level.FINE, "<- " + hex(frame));
					return frame;
				}
				int n = in.read(buffer);
				if (n < 0) {
					throw new ECardPaymentException("Terminal zakończył połączenie.");
				}
				pending.write(buffer, 0, n);
			}
		} catch (SocketTimeoutException ex) {
			throw new ECardPaymentException("Przekroczony czas oczekiwania na odpowiedź terminala.", ex);
		} catch (IOException ex) {
			throw new ECardPaymentException("Błąd odczytu z terminala: " + ex.getMessage(), ex);
		}
	}

	/** Takes one whole frame off the pending bytes, skipping anything before its STX. */
	private byte[] takeFrame() {
		byte[] b = pending.toByteArray();
		int start = 0;
		// Bytes before the first STX are skipped. With no STX at all, start reaches the length and
		// the buffer is emptied below.
		while (start < b.length && b[start] != STX) {
			start++;
		}
		// STX and both length bytes must be present before the length can be read. end is start +
		// body length + 5, so length bytes 00 0A at start 0 give end 15.
		int end = b.length - start < 3 ? -1 : start + (((b[start + 1] & 0xFF) << 8) | (b[start + 2] & 0xFF)) + 5;
		if (end < 0 || end > b.length) {
			// An incomplete frame is kept from its STX on, and only the bytes before it are
			// dropped.
			if (start > 0) {
				pending.reset();
				pending.write(b, start, b.length - start);
			}
			return null;
		}
		pending.reset();
		pending.write(b, end, b.length - end);
		return Arrays.copyOfRange(b, start, end);
	}

	private void log(Level level, String text) {
		if (logger != null) {
			logger.log(level, text);
		}
	}

	static String hex(byte[] bytes) {
		StringBuilder s = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xFF prints a negative byte as two hex digits, so -1 becomes FF.
			s.append(String.format("%02X", b & 0xFF));
		}
		return s.toString();
	}
}
