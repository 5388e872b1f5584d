// Stands in for the PeP card payment terminal (a device that can't be had here). It listens on
// 127.0.0.1 at [UposEft] PeP_Port (SSL when PeP_Protocol=SSL) and speaks the program's own codec
// (TerminalLink, TerminalMessage, TTag). What it answers follows from the request and from its
// [PePTerminal] settings in the same pcpos7.conf:
//   grosze of the amount 01-09 or 99: ends with that code (1,2,3,5,6,7,99 declines; 4,8,9 unknown);
//   grosze 70: asks the cashier Question (op 70); no gives code 2; no answer within
//     QuestionTimeout ms ends the question itself (op 71) and gives code 2;
//   cashback when Cashback=F: code 3; otherwise approved, with a signature from SignatureFrom up,
//   else with PIN. Approved operations go to the batch; 114 closes it, 112 reports it (55, 56...),
//   113 sends the last record.
// Start: java -cp target/classes unnamed.PepTerminal <path of pcpos7.conf>
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ServerSocketFactory;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.TTag;

public class PepTerminal implements Runnable, Closeable {

	private final ServerSocket server;
	private final CardPaymentConfig own;
	private final String encoding;
	private final List<List<TTag>> batch = new ArrayList<>();
	private List<List<TTag>> closedBatch = new ArrayList<>();
	private List<TTag> last;
	private int number;

	public PepTerminal(String confPath) throws Exception {
		ScreenConfig conf = ConfigLoader.load(confPath);
		CardPaymentConfig link = ConfigLoader.loadSection(conf, "UposEft");
		own = ConfigLoader.loadSection(conf, "PePTerminal");
		encoding = link.getString("PeP_Encoding", "windows-1250");
		ServerSocketFactory factory = link.getString("PeP_Protocol", "TCP").equalsIgnoreCase("SSL")
				? TerminalLink.sslContext(TerminalConfig.keyStore(link, null), link.getString("PeP_KeyStorePassword", ""))
						.getServerSocketFactory()
				: ServerSocketFactory.getDefault();
		server = factory.createServerSocket(link.getInt("PeP_Port", 7000), 5, InetAddress.getLoopbackAddress());
	}

	public static void main(String[] args) throws Exception {
		PepTerminal terminal = new PepTerminal(args.length > 0 ? args[0] : "pcpos7.conf");
		System.out.println("Terminal PeP nasłuchuje na porcie " + terminal.server.getLocalPort());
		terminal.run();
	}

	/** Serves one POS connection at a time until closed. */
	@Override
	public void run() {
		while (!server.isClosed()) {
			try (Socket socket = server.accept()) {
				serve(new TerminalLink(socket, encoding));
			} catch (IOException | ECardPaymentException ex) {
				// the POS closed the link, or the server was closed
			}
		}
	}

	@Override
	public void close() throws IOException {
		server.close();
	}

	private void serve(TerminalLink tl) throws ECardPaymentException {
		while (true) {
			TerminalMessage request = new TerminalMessage(tl, tl.receive());
			if (request.direction != MessageDirection.UP0_toTerminal || request.operation != OperationCode.op_01StartApplication) {
				continue;
			}
			int code = -1;
			Amount amount = AmountParser.ZERO;
			Amount cashback = AmountParser.ZERO;
			for (TTag tag : request.tags) {
				if (tag.getField() == 0xDF01) {
					code = tag.getValueAsBCDI();
				} else if (tag.getField() == 0xDF02) {
					amount = tag.getValueAsBCD();
				} else if (tag.getField() == 0xDF0C) {
					cashback = tag.getValueAsBCD();
				}
			}
			System.out.println("Terminal PeP: operacja " + code + ", kwota " + amount + ", cashback " + cashback);
			if (code == 1 || code == 3 || code == 8) {
				payment(tl, code, amount, cashback);
			} else if (code == 113) {
				if (last != null) {
					send(tl, OperationCode.op_56RaportData, "", last);
				}
				send(tl, OperationCode.op_51EndTransaction, "0", List.of());
			} else if (code == 114) {
				send(tl, OperationCode.op_52Progress, "10", List.of());
				closedBatch = new ArrayList<>(batch);
				batch.clear();
				send(tl, OperationCode.op_51EndTransaction, "0", List.of());
			} else if (code == 112) {
				send(tl, OperationCode.op_55RaportHeadline, "", List.of(TTag.createBCDIValue((byte) 0xDF, (byte) 0x54, 0, 1)));
				for (List<TTag> record : closedBatch) {
					send(tl, OperationCode.op_56RaportData, "", record);
				}
				send(tl, OperationCode.op_51EndTransaction, "0", List.of());
			} else {
				send(tl, OperationCode.op_51EndTransaction, "99", List.of());
			}
		}
	}

	private void payment(TerminalLink tl, int code, Amount amount, Amount cashback) throws ECardPaymentException {
		send(tl, OperationCode.op_52Progress, "0", List.of());
		send(tl, OperationCode.op_52Progress, "1", List.of());
		int grosze = amount.toBigDecimal().movePointRight(2).intValue() % 100;
		int result = 0;
		if (grosze == 70) {
			result = question(tl) ? 0 : 2;
		} else if ((grosze >= 1 && grosze <= 9) || grosze == 99) {
			result = grosze;
		} else if (!cashback.isZero() && !NumberUtil.toBoolean(own.getString("Cashback", "T"))) {
			result = 3;
		}
		boolean signature = amount.compareTo(AmountParser.parse(own.getString("SignatureFrom", "100.00"))) >= 0;
		number++;
		List<TTag> data = new ArrayList<>(List.of(
				TTag.createBCDIValue((byte) 0xDF, (byte) 0xFC, signature ? 1 : 0, 1),
				TTag.createBCDIValue((byte) 0xDF, (byte) 0x03, number, 3),
				TTag.createBCDValue((byte) 0xDF, (byte) 0x02, amount.add(cashback), 6, true),
				alphanumeric(0x09, "************" + String.format("%04d", 1000 + number % 9000)),
				alphanumeric(0x55, "VISA"),
				TTag.createNValue((byte) 0xDF, (byte) 0x07, Clock.now().format("yyyyMMddHHmmss")),
				TTag.createNValue((byte) 0xDF, (byte) 0x08, own.getString("TID", "10203040")),
				alphanumeric(0x56, own.getString("MID", "000000654321"))));
		if (!cashback.isZero()) {
			data.add(TTag.createBCDValue((byte) 0xDF, (byte) 0x0C, cashback, 6, true));
		}
		if (result == 0) {
			data.add(alphanumeric(0x04, String.format("%06d", 100000 + number)));
		}
		send(tl, OperationCode.op_52Progress, "2", List.of());
		send(tl, OperationCode.op_54AdditionalData, "", data);
		if (result == 0) {
			TTag kind = alphanumeric(0x50, signature ? "5" : "1");
			last = new ArrayList<>(data);
			last.addAll(List.of(TTag.createBCDIValue((byte) 0xDF, (byte) 0x01, code, 2), kind, alphanumeric(0x51, "A"), alphanumeric(0x52, "0"), alphanumeric(0x53, "V")));
			batch.add(last);
			send(tl, OperationCode.op_52Progress, "9", List.of());
			send(tl, OperationCode.op_51EndTransaction, "0", List.of(kind));
		} else {
			send(tl, OperationCode.op_51EndTransaction, Integer.toString(result), List.of());
		}
	}

	/** Asks the cashier; true for a yes. */
	private boolean question(TerminalLink tl) throws ECardPaymentException {
		send(tl, OperationCode.op_70CashierDialog, "1", List.of(alphanumeric(0x60, own.getString("Question", "Czy klient okazał dokument tożsamości?"))));
		tl.setResponseTimeout(own.getInt("QuestionTimeout", 30000));
		try {
			while (true) {
				TerminalMessage answer = new TerminalMessage(tl, tl.receiveTimed());
				if (answer.operation == OperationCode.op_71CashierDialogResult) {
					return answer.value.equals("1");
				}
			}
		} catch (ECardPaymentException ex) {
			if (!(ex.getCause() instanceof java.net.SocketTimeoutException)) {
				throw ex;
			}
			send(tl, OperationCode.op_71CashierDialogResult, "0", List.of());
			return false;
		}
	}

	private TTag alphanumeric(int field, String text) {
		return TTag.createANValue((byte) 0xDF, (byte) field, text, encoding);
	}

	private static void send(TerminalLink tl, OperationCode op, String value, List<TTag> tags) throws ECardPaymentException {
		tl.send(tl.buildMessage(MessageDirection.UP1_toPC, MessageType.tt_01CardPayment, op, value, tags.toArray(new TTag[0])));
	}
}
