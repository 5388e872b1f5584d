/*
 * Maps ReceiptPaymentBon rows, whose key is the ReceiptPayment key plus OrderNumber, so one
 * payment can have several numbered rows. findByKeys loads those rows for one payment in ascending
 * OrderNumber. save inserts every column, or with forceUpdate updates when a row with the
 * five-column key already exists. Every column outside the key is read through the IfPresent
 * loaders, while the key columns use the plain loaders.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.Amount;
import unnamed.DbRecord;
import unnamed.DocumentException;
import unnamed.Money;
import unnamed.ParamMap;
import unnamed.SqlConnection;
import unnamed.SqlParam;
import unnamed.Struct;
import unnamed.StructIterator;

public class ReceiptPaymentBon extends DbRecord implements Cloneable {

	/**
	 * OrderNumber is the fifth key part, and it tells apart rows that belong to the same payment.
	 */
	private String keyColumns[] = { "PaymentFormId", "CurrencyId", "PosId", "ReceiptId",
			"OrderNumber" };
	private String tableName = "ReceiptPaymentBon";
	
	/**
	 * The parameters come in the order pos, receipt, currency, payment form, not the key-column
	 * order, so callers passing plain ints must match them by position. No match gives an empty
	 * list, and ascending OrderNumber returns the rows in their numbered order.
	 */
	public static ArrayList<ReceiptPaymentBon> findByKeys (SqlConnection sqlCon, int posId, int receiptId, int currencyId, int paymentFormId, boolean closeConnection) throws Exception {
		StructIterator it = null;
		try {
			String query = "select * from ReceiptPaymentBon where " 
					+ "PosId = :dPosId and ReceiptId = :dReceiptId and CurrencyId = :dCurrencyId and PaymentFormId = :dPaymentFormId"
					+ " order by OrderNumber asc";
			ArrayList params = SqlParam.newParamList();
			params.add (SqlParam.intParam("dPosId", posId));
			params.add (SqlParam.intParam("dReceiptId", receiptId));
			params.add (SqlParam.intParam("dCurrencyId", currencyId));
			params.add (SqlParam.intParam("dPaymentFormId", paymentFormId));
			it  = SqlParam.query (sqlCon, query, params, null, false);
			ArrayList<ReceiptPaymentBon> list = new ArrayList<ReceiptPaymentBon>();
			while (it.next()) {
				list.add (new ReceiptPaymentBon (it.current()));
			}
			return list;
	    } catch (DocumentException de) {
	    	throw new Exception (de.getMessage(), de);
	    } finally {
	    	// The iterator is closed before the connection is dropped, and both happen even when
	    	// the query throws.
	    	if (it != null) {
	    		it.close();
	    	}
	    	if (closeConnection) {
	    		sqlCon.disconnect();
	    	}
	    }
	}

	public ReceiptPaymentBon() {
		fillFromRow (new ParamMap());
	}
	
	public ReceiptPaymentBon (Struct row) {
		fillFromRow (row);
	}

	public void setPaymentFormId (int value) {
		setIntField ("PaymentFormId", Integer.valueOf(value));
	}

	public void setCurrencyId (int value) {
		setIntField ("CurrencyId", Integer.valueOf(value));
	}

	public void setPosId (int value) {
		setIntField ("PosId", Integer.valueOf(value));
	}

	public void setReceiptId (int value) {
		setIntField ("ReceiptId", Integer.valueOf(value));
	}

	public void setOrderNumber (int value) {
		setIntField ("OrderNumber", Integer.valueOf(value));
	}

	public void setBonCode (String value) {
		setStringField ("BonCode", value);
	}

	public String getBonCode() {
		return getStringField("BonCode");
	}

	public void setServiceName (String value) {
		setStringField ("ServiceName", value);
	}

	public String getServiceName() {
		return getStringField("ServiceName");
	}

	public void setTransactionId (String value) {
		setStringField ("TransactionId", value);
	}

	public String getTransactionId() {
		return getStringField("TransactionId");
	}

	public void setBonType (int value) {
		setIntField ("BonType", Integer.valueOf(value));
	}

	public int getBonType() {
		return getIntField ("BonType");
	}

	public void setBonValue (Amount value) {
		setAmountField ("BonValue", value);
	}

	public Amount getBonValue() {
		return getAmountField("BonValue");
	}

	public void setTransactionTime (Money value) {
		setDateTimeField ("TransactionTime", value);
	}

	public Money getTransactionTime() {
		return getDateTimeField("TransactionTime");
	}

	private void fillFromRow (Struct row) {
		fields = new HashMap<>();
		loadIntField ("PaymentFormId", row);
		loadIntField ("CurrencyId", row);
		loadIntField ("PosId", row);
		loadIntField ("ReceiptId", row);
		loadIntField ("OrderNumber", row);
		loadStringFieldIfPresent ("BonCode", row, true);
		loadStringFieldIfPresent ("ServiceName", row, true);
		loadStringFieldIfPresent ("TransactionId", row, true);
		loadIntFieldIfPresent ("BonType", row, true);
		loadAmountFieldIfPresent ("BonValue", row, true);
		loadDateTimeFieldIfPresent ("TransactionTime", row, true);
		markLoaded();
	}
	
	public void save (boolean forceUpdate, SqlConnection sqlCon, boolean closeConnection) throws DocumentException {
		try {
			if (forceUpdate) {
				// The same param list drives both the five-column existence check and the update.
				ArrayList keyParams = buildParams(true);
				String existsQuery = "select PaymentFormId from " + tableName 
						+ " where PaymentFormId = :dPaymentFormId and CurrencyId = :dCurrencyId and PosId = :dPosId and ReceiptId = :dReceiptId"
						+ " and OrderNumber=:dOrderNumber";
				// The existence query filters on all five key columns, so a new OrderNumber under
				// the same payment is inserted rather than updated.
				boolean rowExists = SqlParam.querySingle(sqlCon, existsQuery, keyParams, null, false) != null;
				if (rowExists) {
					SqlParam.execute (sqlCon, buildUpdateQuery(true, tableName, keyColumns, new String[0]), keyParams, "", false);
				} else {
					// Inserts use buildInsertAllQuery, which takes no key-column list, and pass ""
					// as the identity query, so no generated id is read back.
					SqlParam.execute (sqlCon, buildInsertAllQuery(tableName, new String[0]), buildParams(false), "", false);
				}
			} else {
				SqlParam.execute (sqlCon, buildInsertAllQuery(tableName, new String[0]), buildParams(false), "", false);
			}
			// markSaved runs only after a write that did not throw, and the finally block still
			// disconnects when asked.
			markSaved();
		} finally {
			if (closeConnection) {
				sqlCon.disconnect();
			}
		}
	}
	
	@Override
	public Object clone() {
		// Like the other records, the copy is an empty instance filled through copyFieldsTo.
		ReceiptPaymentBon r = new ReceiptPaymentBon();
		super.copyFieldsTo (r.fields);
		return r;
	}

}
