package pl.com.galnolix.cardpayment;

import java.util.List;

/** The day-end report of a card terminal: its header and one record a transaction. */
public class TCardPaymentDailyReportData {

	/** The report as lines to print. */
	public static class TEFTDailyReportPrintableData {

		public List<String> getLines() {
			throw new UnsupportedOperationException();
		}
	}
}
