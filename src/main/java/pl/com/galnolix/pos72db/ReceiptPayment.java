/*
 * Maps ReceiptPayment rows keyed by PaymentFormId, CurrencyId, PosId and ReceiptId, so one receipt
 * can hold a row for each payment form and currency. The constructors build the field map through
 * fillFromRow. findByPosAndReceipt loads every row of one receipt. save inserts, or with
 * forceUpdate updates when a row with the four-column key already exists. On MySQL the quoted
 * query builders are given changeColumns, because CHANGE is a reserved word there.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.Amount;
import unnamed.DbRecord;
import unnamed.DbType;
import unnamed.ParamMap;
import unnamed.SqlConnection;
import unnamed.SqlParam;
import unnamed.Struct;
import unnamed.StructIterator;
import unnamed.DocumentException;

public class ReceiptPayment extends DbRecord implements Cloneable {

	/**
	 * These four columns together identify a row, and the existence check in save filters on the
	 * same four.
	 */
	private String keyColumns[] = { "PaymentFormId", "CurrencyId", "PosId", "ReceiptId" };
	private String tableName = "ReceiptPayment";
	private String changeColumns[] = { "Change" };
	
	public ReceiptPayment() {
		fillFromRow (new ParamMap());
	}
	
	public ReceiptPayment (Struct row) {
		fillFromRow (row);
	}

	public void setPaymentFormId (int value) {
		setIntField ("PaymentFormId", Integer.valueOf(value));
	}

	public int getPaymentFormId() {
		return getIntField ("PaymentFormId");
	}

	public void setCurrencyId (int value) {
		setIntField ("CurrencyId", Integer.valueOf(value));
	}

	public int getCurrencyId() {
		return getIntField ("CurrencyId");
	}

	public void setPosId (int value) {
		setIntField ("PosId", Integer.valueOf(value));
	}

	public void setReceiptId (int value) {
		setIntField ("ReceiptId", Integer.valueOf(value));
	}

	public void setValue (Amount value) {
		setAmountField ("Value", value);
	}

	public Amount getValue() {
		return getAmountField ("Value");
	}

	public void setValueInCurrency (Amount value) {
		setAmountField ("ValueInCurrency", value);
	}

	public Amount getValueInCurrency() {
		return getAmountField ("ValueInCurrency");
	}

	public void setChange (Amount value) {
		setAmountField ("Change", value);
	}

	public Amount getChange() {
		return getAmountField ("Change");
	}

	public void setChangeInCurrency (Amount value) {
		setAmountField ("ChangeInCurrency", value);
	}

	public Amount getChangeInCurrency() {
		return getAmountField ("ChangeInCurrency");
	}

	public void setDescription (String value) {
		setStringField ("Description", value);
	}

	private void fillFromRow (Struct row) {
		fields = new HashMap<>();
		loadIntField ("PaymentFormId", row);
		loadIntField ("CurrencyId", row);
		loadIntField ("PosId", row);
		loadIntField ("ReceiptId", row);
		loadAmountField ("Value", row);
		loadAmountField ("ValueInCurrency", row);
		loadAmountField ("Change", row);
		loadAmountField ("ChangeInCurrency", row);
		loadStringField ("Description", row);
		markLoaded();
	}
	
	/**
	 * Returns an empty list when the receipt has no rows. The query has no ORDER BY, so rows come
	 * back in whatever order the database returns them. The connection, if requested, and the
	 * iterator are both released in finally.
	 */
	public static List<ReceiptPayment> findByPosAndReceipt (SqlConnection conn, int posId, int receiptId, boolean closeConnection) 
			throws Exception {
		StructIterator it = null;
		try {
			String query = "select * from ReceiptPayment where PosId = :dPosId and ReceiptId = :dReceiptId";
			ArrayList params = SqlParam.newParamList();
			params.add(SqlParam.intParam("dPosId", posId));
			params.add(SqlParam.intParam("dReceiptId", receiptId));
			it = SqlParam.query(conn, query, params, null, false);
			List<ReceiptPayment> list = new ArrayList<ReceiptPayment>();
			while (it.next()) {
				list.add(new ReceiptPayment (it.current()));
			}
			return list;
		} catch (DocumentException de) {
			throw new Exception(de.getMessage(), de);
		} finally {
			if (closeConnection) {
				conn.disconnect();
			}
			if (it != null) {
				it.close();
			}
		}
	}

	public void save (boolean forceUpdate, SqlConnection sqlCon, boolean closeConnection) throws DocumentException {
		try {
			if (forceUpdate) {
				// The same param list feeds both the existence check and the update.
				ArrayList keyParams = buildParams(true);
				String existsQuery = "select PaymentFormId from " + tableName 
						+ " where PaymentFormId = :dPaymentFormId and CurrencyId = :dCurrencyId and PosId = :dPosId and ReceiptId = :dReceiptId";

				boolean rowExists = SqlParam.querySingle(sqlCon, existsQuery, keyParams, null, false) != null;
				if (rowExists) {
					// An empty array: no last-update columns are passed for this table.
					String updateQuery = buildUpdateQuery(true, tableName, keyColumns, new String[0]);
					if (sqlCon.getDbType() == DbType.MYSQL) {
						updateQuery = buildUpdateQueryQuoted(true, tableName, keyColumns, new String[0], changeColumns);
					}
					SqlParam.execute(sqlCon, updateQuery, keyParams, "", false);
				} else {
					String insertQuery = buildInsertQuery(tableName, new String[0], keyColumns);
					if (sqlCon.getDbType() == DbType.MYSQL) {
						insertQuery = buildInsertQueryQuoted(tableName, new String[0], keyColumns, changeColumns);
					}
					// "" is the identity query here because all key values come from the caller,
					// so no generated id is read back.
					SqlParam.execute(sqlCon, insertQuery, buildParams(false), "", false);
				}
			} else {
				String insertQuery = buildInsertQuery(tableName, new String[0], keyColumns);
				if (sqlCon.getDbType() == DbType.MYSQL) {
					insertQuery = buildInsertQueryQuoted(tableName, new String[0], keyColumns, changeColumns);
				}
				SqlParam.execute(sqlCon, insertQuery, buildParams(false), "", false);
			}
			// markSaved is reached only if the write did not throw, while the connection is closed
			// either way.
			markSaved();
		} finally {
			if (closeConnection) {
				sqlCon.disconnect();
			}
		}
	}
	
	@Override
	public Object clone() {
		// The copy is an empty ReceiptPayment whose map copyFieldsTo fills with this record's
		// fields.
		ReceiptPayment r = new ReceiptPayment();
		super.copyFieldsTo (r.fields);
		return r;

	}

}
