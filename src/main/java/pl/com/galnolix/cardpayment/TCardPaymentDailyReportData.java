/*
 * A day-end report is filled through its setters and addTransaction, then read out either as an
 * XML file by saveXML or as printable lines by getAsPrintableData. Both walk the same header
 * fields and the records in the order they were added. Unset text fields default to empty strings
 * and unset dates come out empty, so a partly filled report still produces both outputs. The
 * per-type totals of the printable form are computed on every call and never stored.
 */
package pl.com.galnolix.cardpayment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import unnamed.Amount;
import unnamed.AmountParser;
import unnamed.CardPaymentConfig;
import unnamed.Money;

/** The day-end report of a card terminal: its header and one record a transaction. */
public class TCardPaymentDailyReportData {

	public enum TransactionType {
		SALE, SALE_CANCEL, REFUND
	}

	/** One record of the terminal's batch. */
	public static class TDailyReportTransaction {
		private TransactionType type;
		/**
		 * Text and amount fields start empty or at ZERO so that both outputs can be built for a
		 * record whose setters were never called. type and date stay null, and name and format
		 * handle that.
		 */
		private String transactionNumber = "";
		private Money date;
		private String cardNumber = "";
		private String cardName = "";
		private Amount amount = AmountParser.ZERO;
		private Amount cashback = AmountParser.ZERO;

		public void setType(TransactionType type) {
			this.type = type;
		}

		public void setTransactionNumber(String transactionNumber) {
			this.transactionNumber = transactionNumber;
		}

		public void setDate(Money date) {
			this.date = date;
		}

		public void setCardNumber(String cardNumber) {
			this.cardNumber = cardNumber;
		}

		public void setCardName(String cardName) {
			this.cardName = cardName;
		}

		public void setAmount(Amount amount) {
			this.amount = amount;
		}

		public void setCashback(Amount cashback) {
			this.cashback = cashback;
		}
	}

	/** The report as lines to print. */
	public static class TEFTDailyReportPrintableData {
		private final List<String> lines;

		TEFTDailyReportPrintableData(List<String> lines) {
			this.lines = lines;
		}

		public List<String> getLines() {
			return lines;
		}
	}

	private final String title;
	private final List<TDailyReportTransaction> transactions = new ArrayList<>();
	private Money date;
	private String tid = "";
	private String mid = "";
	/**
	 * Left null rather than empty so that setReceiptBegin can tell whether a first number was
	 * already taken; both outputs print null as empty.
	 */
	private String receiptBegin;
	private String receiptEnd = "";

	public TCardPaymentDailyReportData(CardPaymentConfig reportConfig) {
		// The title is read once, here. The literal is the fallback argument that getString is
		// given for ReportTitle.
		this.title = reportConfig.getString("ReportTitle", "RAPORT ZAMKNIĘCIA DNIA");
	}

	public void setDate(Money date) {
		this.date = date;
	}

	public void setTID(String tid) {
		this.tid = tid;
	}

	public void setMID(String mid) {
		this.mid = mid;
	}

	/** The first number set begins the range; the records come in their batch order. */
	public void setReceiptBegin(String receiptBegin) {
		// Later calls are ignored, so calling this for every record keeps the first: 0005, 0006,
		// 0007 leave 0005. setReceiptEnd, by contrast, keeps the last value set.
		if (this.receiptBegin == null) {
			this.receiptBegin = receiptBegin;
		}
	}

	public void setReceiptEnd(String receiptEnd) {
		this.receiptEnd = receiptEnd;
	}

	public void addTransaction(TDailyReportTransaction transaction) {
		transactions.add(transaction);
	}

	/** Writes the report as XML into fileName, creating its folder. */
	public void saveXML(String fileName) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("DailyReport");
		doc.appendChild(root);
		root.setAttribute("title", title);
		// A null report date is written as an empty attribute rather than left out.
		root.setAttribute("date", format(date));
		root.setAttribute("tid", tid);
		root.setAttribute("mid", mid);
		root.setAttribute("receiptBegin", receiptBegin == null ? "" : receiptBegin);
		root.setAttribute("receiptEnd", receiptEnd);
		for (TDailyReportTransaction t : transactions) {
			Element e = doc.createElement("Transaction");
			e.setAttribute("type", t.type == null ? "" : t.type.name());
			e.setAttribute("number", t.transactionNumber);
			e.setAttribute("date", format(t.date));
			e.setAttribute("cardNumber", t.cardNumber);
			e.setAttribute("cardName", t.cardName);
			e.setAttribute("amount", t.amount.format("0.00"));
			e.setAttribute("cashback", t.cashback.format("0.00"));
			root.appendChild(e);
		}
		File file = new File(fileName);
		// A bare file name has no parent, so no folder is made and the file is written relative to
		// the working directory.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		javax.xml.transform.Transformer out = TransformerFactory.newInstance().newTransformer();
		out.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		out.setOutputProperty(OutputKeys.INDENT, "yes");
		out.transform(new DOMSource(doc), new StreamResult(file));
	}

	/** Header, one line pair a record, then the count and sum of each type. */
	public TEFTDailyReportPrintableData getAsPrintableData() {
		List<String> lines = new ArrayList<>();
		lines.add(title);
		lines.add("Data: " + format(date));
		lines.add("TID: " + tid + "  MID: " + mid);
		// Example: begin 0005 and end 0009 give "Transakcje: 0005 - 0009". With neither set, the
		// line is "Transakcje:  - ".
		lines.add("Transakcje: " + (receiptBegin == null ? "" : receiptBegin) + " - " + receiptEnd);
		lines.add("----------------------------------------");
		for (TDailyReportTransaction t : transactions) {
			lines.add(name(t.type) + " nr " + t.transactionNumber + " " + format(t.date));
			lines.add(" " + t.cardName + " " + t.cardNumber);
			// The cashback part is appended only when the cashback is not zero.
			lines.add(" Kwota: " + t.amount.format("0.00") + (t.cashback.isZero() ? "" : "  CashBack: " + t.cashback.format("0.00")));
		}
		lines.add("----------------------------------------");
		// One summary line per type, in enum order, even for a type with no records, which shows
		// count 0 and a zero sum.
		for (TransactionType type : TransactionType.values()) {
			int count = 0;
			Amount sum = AmountParser.ZERO;
			for (TDailyReportTransaction t : transactions) {
				if (t.type == type) {
					count++;
					// The sum includes cashback: a SALE of 10.00 with 5.00 cashback adds 15.00.
					// Records whose type is null are listed above but fall into no total.
					sum = sum.add(t.amount).add(t.cashback);
				}
			}
			lines.add(name(type) + ": " + count + " szt., suma " + sum.format("0.00"));
		}
		return new TEFTDailyReportPrintableData(lines);
	}

	private static String name(TransactionType type) {
		if (type == null) {
			// A record whose type was never set prints as INNA instead of failing in the switch on
			// null.
			return "INNA";
		}
		switch (type) {
			case SALE:
				return "SPRZEDAŻ";
			case SALE_CANCEL:
				return "ANULOWANIE";
			// The default branch is reached only by REFUND.
			default:
				return "ZWROT";
		}
	}

	private static String format(Money date) {
		// Every date in the report, header and records alike, uses this one pattern, and null
		// gives an empty string.
		return date == null ? "" : date.format("dd.MM.yyyy HH:mm:ss");
	}
}
