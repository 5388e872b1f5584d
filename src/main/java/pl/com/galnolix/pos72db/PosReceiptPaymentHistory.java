/*
 * Holds one receipt payment's ids, amounts, description and time, and turns it into and back from
 * a single line of 11 fields separated by semicolons. serialize writes the fields in a fixed
 * order, and deserialize reads them back by position, so the two orders must change together.
 * deserializeAll reads a batch of such lines joined by '|' and drops the whole batch if any line
 * fails.
 */
package pl.com.galnolix.pos72db;

import unnamed.Amount;
import unnamed.AmountParser;
import unnamed.Clock;
import unnamed.Money;

public class PosReceiptPaymentHistory {

	/**
	 * These defaults let a new object serialize without nulls: ids 0, amounts zero, an empty
	 * description, and the time taken when the object is built.
	 */
	private int posId = 0;
	private int receiptId = 0;
	private Amount value = AmountParser.ZERO;
	private Amount valueInCurrency = AmountParser.ZERO;
	private Amount change = AmountParser.ZERO;
	private Amount changeInCurrency = AmountParser.ZERO;
	private Amount bonValue = AmountParser.ZERO;
	private Amount bonValueInCurrency = AmountParser.ZERO;
	private Amount tipValue = AmountParser.ZERO;
	private String description = "";
	private Money transactionTime =  Clock.now();
	
	public void setPosId(int posId) {
		this.posId = posId;
	}

	public int getPosId() {
		return posId;
	}

	public void setReceiptId(int receiptId) {
		this.receiptId = receiptId;
	}

	public int getReceiptId() {
		return receiptId;
	}

	public void setValue(Amount value) {
		this.value = value;
	}

	public Amount getValue() {
		return value;
	}

	public void setValueInCurrency(Amount valueInCurrency) {
		this.valueInCurrency = valueInCurrency;
	}

	public void setChange(Amount change) {
		this.change = change;
	}

	public Amount getChange() {
		return change;
	}

	public void setChangeInCurrency(Amount changeInCurrency) {
		this.changeInCurrency = changeInCurrency;
	}

	public Amount getBonValue() {
		return bonValue;
	}

	public void setBonValue(Amount bonValue) {
		this.bonValue = bonValue;
	}

	public void setBonValueInCurrency(Amount bonValueInCurrency) {
		this.bonValueInCurrency = bonValueInCurrency;
	}

	public void setTipValue (Amount tipValue) {
		this.tipValue = tipValue;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}

	public void setTransactionTime (Money transactionTime) {
		this.transactionTime = transactionTime;
	}
	
	/**
	 * Fields are written in the order posId, receiptId, value, valueInCurrency, change,
	 * changeInCurrency, description, tipValue, bonValue, bonValueInCurrency, time. Amounts use
	 * four decimals, and a null amount is written as "null". A description that contains ';', '|'
	 * or '@' adds separators that deserialize and deserializeAll will split on.
	 */
	public static String serialize (PosReceiptPaymentHistory hst) {
		StringBuilder sb = new StringBuilder ("");
		sb.append (hst.posId + ";");
		sb.append (hst.receiptId + ";");

		sb.append ((hst.value != null ? hst.value.toDecimalString(4) : "null") + ";");

		sb.append ((hst.valueInCurrency != null ? hst.valueInCurrency.toDecimalString(4) : "null") + ";");

		sb.append ((hst.change != null ? hst.change.toDecimalString(4) : "null") + ";");

		sb.append ((hst.changeInCurrency != null ? hst.changeInCurrency.toDecimalString(4) : "null") + ";");

		sb.append ((hst.description != null ? hst.description : "null") + ";");

		sb.append ((hst. tipValue != null ? hst. tipValue.toDecimalString(4) : "null") + ";");

		sb.append ((hst. bonValue != null ? hst. bonValue.toDecimalString(4) : "null") + ";");
		
		sb.append ((hst. bonValueInCurrency != null ? hst. bonValueInCurrency.toDecimalString(4) : "null") + ";");

		
		// The time gets no trailing ';', so a line has 10 separators and 11 fields. A null
		// transactionTime throws here.
		sb.append (hst.transactionTime.format ("yyyy-MM-dd HH:mm:ss.SSS"));

		return sb.toString();
	}

	public static PosReceiptPaymentHistory deserialize (String src) throws Exception {
		try {
			PosReceiptPaymentHistory hst = new PosReceiptPaymentHistory();

			String[] itms = src.split("[;]");
			// Any count other than 11 is rejected before parsing, for example a line whose
			// description contains a ';', which yields 12 items.
			if (itms.length != 11) {
				throw new Exception ("Nieprawidlowa ilosc elementow: " + itms.length);
			}

			hst.setPosId (Integer.parseInt (itms[0]));
			hst.setReceiptId (Integer.parseInt (itms[1]));
			hst.setValue (AmountParser.parse (itms[2]));
			hst.setValueInCurrency (AmountParser.parse (itms[3]));
			hst.setChange(AmountParser.parse (itms[4]));
			hst.setChangeInCurrency(AmountParser.parse (itms[5]));
			hst.setDescription (itms[6]);
			hst.setTipValue (AmountParser.parse (itms[7]));
			hst.setBonValue(AmountParser.parse (itms[8]));
			hst.setBonValueInCurrency( AmountParser.parse (itms[9]));
			hst.setTransactionTime (Clock.parseDate ("yyyy-MM-dd HH:mm:ss.SSS", itms[10]));
			return hst;
		} catch (Throwable err) {
			throw new Exception ("[PosReceiptPaymentHistory.decode] " + err.getMessage(), err);
		}
	}

	/**
	 * Returns null instead of throwing when the input is null, when there is no usable section, or
	 * when any entry fails, so a partly filled array is never returned.
	 */
	public static PosReceiptPaymentHistory[] deserializeAll (String src) {
		try {
			// only the last '@'-separated section is decoded; its entries are separated by '|'
			String[] sections = src.split("[@]");
			// String.split drops trailing empty strings, so "@" gives no sections and "a@" gives
			// just "a". "" gives one empty section, which the next check rejects.
			if (sections.length == 0) {
				return null;
			}
			String lastSection = sections[sections.length - 1];
			if (lastSection.length() == 0) {
				return null;
			}
			String[] entries = lastSection.split("[|]");
			PosReceiptPaymentHistory[] result = new PosReceiptPaymentHistory[entries.length];
			for (int i = 0; i < entries.length; i++) {
				result[i] = deserialize (entries[i]);
			}
			return result;
		} catch (Throwable err) {
			return null;
		}
	}

}
