/*
 * Maps rows of the Bank table onto a DbRecord field map: both constructors go through fillFromRow,
 * which builds a new fields map from a Struct and marks it loaded, and save writes it back and
 * marks it saved. The static finders run parameterised queries and wrap each returned row in a new
 * Bank. Each database method takes a closeConnection flag and disconnects in a finally block, so
 * the connection is closed even when the query throws.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.DbRecord;
import unnamed.DbType;
import unnamed.DocumentException;
import unnamed.ParamMap;
import unnamed.SqlConnection;
import unnamed.SqlParam;
import unnamed.Struct;
import unnamed.StructIterator;

public class Bank extends DbRecord implements Cloneable {

	private String keyColumns[] = { "BankId" };
	/**
	 * Both timestamp columns go to the insert builder, while the update builder receives only
	 * lastUpdateColumns.
	 */
	private String timestampColumns[] = { "LastUpdate", "Creation" };
	private String lastUpdateColumns[] = { "LastUpdate" };
	private String tableName = "Bank";

	/**
	 * Returns null when no row has this ExternalId. A DocumentException is rethrown as a plain
	 * Exception that keeps it as the cause.
	 */
	public static Bank findByExternalId(SqlConnection sqlCon, String externalId, boolean closeConnection)
			throws Exception {
		try {
			String query = "select * from Bank where ExternalId = :dExtId";
			ArrayList params = SqlParam.newParamList();
			params.add(SqlParam.stringParam("dExtId", externalId));
			Struct row = SqlParam.querySingle(sqlCon, query, params, null, false);
			if (row == null) {
				return null;
			}
			return new Bank(row);
		} catch (DocumentException de) {
			throw new Exception(de.getMessage(), de);
		} finally {
			if (closeConnection) {
				sqlCon.disconnect();
			}
		}
	}

	/**
	 * Only rows with IsActive = 1 are returned, and no match gives an empty list rather than null.
	 * The iterator is closed before the connection.
	 */
	public static ArrayList<Bank> loadAll(SqlConnection sqlCon, boolean closeConnection) throws DocumentException {
		ArrayList<Bank> result = new ArrayList<Bank>();
		try {
			StructIterator it = SqlParam.query (sqlCon, "select * from Bank WHERE IsActive = 1", SqlParam.newParamList(), null, false);
			try {
				while (it.next()) {
					result.add(new Bank(it.current()));
				}
			} finally {
				it.close();
			}
		} finally {
			if (closeConnection) {
				sqlCon.disconnect();
			}
		}
		return result;
	}

	public Bank() {
		fillFromRow(new ParamMap());
	}

	public Bank(Struct row) {
		fillFromRow(row);
	}

	public void setBankId(Integer value) {
		setIntField("BankId", value);
	}

	public Integer getBankId() {
		return getIntField("BankId");
	}

	public void setName(String value) {
		setStringField("Nazwa", value);
	}

	public String getName() {
		return getStringField("Nazwa");
	}

	public void setAddress(String value) {
		setStringField("Adres", value);
	}

	public void setActive(Integer value) {
		setIntField("IsActive", value);
	}

	public void setSettlementNumber(String value) {
		setStringField("NrRozliBank", value);
	}

	public void setExternalId(String value) {
		setStringField("ExternalId", value);
	}

	private void fillFromRow(Struct row) {
		fields = new HashMap<>();

		loadIntField("BankId", row);
		loadStringField("Nazwa", row);
		loadStringField("Adres", row);
		loadStringField("NrRozliBank", row);
		loadIntFieldIfPresent("IsActive", row, false);
		loadStringField("ExternalId", row);

		loadTimestampField("Creation", row);
		loadTimestampField("LastUpdate", row);
			
		markLoaded();
	}

	public void save(boolean forceUpdate, SqlConnection sqlCon, boolean closeConnection) throws DocumentException {
		try {
			// With forceUpdate a row with this BankId is updated. Otherwise, or when BankId is
			// null (which skips the lookup), a new row is inserted. Without forceUpdate the method
			// always inserts.
			if (forceUpdate) {
				ArrayList keyParams = buildKeyParams(true, keyColumns);
				String existsQuery = "select BankId from Bank " + "where BankId = :dBankId";
				boolean rowExists = false;
				if (getBankId() != null) {
					rowExists = SqlParam.querySingle(sqlCon, existsQuery, keyParams, null, false) != null;
				}
				if (rowExists) {
					// Creation is taken out of the fields before the update query is built, so it
					// is not among the columns this update writes.
					removeField("Creation");
					// zaktualizujemy istniejacy rekord
					SqlParam.execute(sqlCon, buildUpdateQuery(true, tableName, keyColumns, lastUpdateColumns), keyParams, "", false);
				} else {
					String identityInsertPrefix = "";
					// The identity-insert prefix is built only for SQL Server connections.
					if (sqlCon.getDbType() == DbType.MS_SQL_SERVER) {
						identityInsertPrefix = buildIdentityInsertPrefix(tableName, keyColumns, true);
					}
					int id = SqlParam.execute(sqlCon,
							identityInsertPrefix + buildInsertQuery(tableName, timestampColumns, keyColumns), buildParams(false),
							sqlCon.getIdentityQuery(), false);
					// -1 means no identity came back. A BankId the caller already set is kept, and
					// only a null one is filled: an insert returning 42 on a new Bank makes
					// getBankId() return 42.
					if (id != -1) {
						if (getBankId() == null) {
							setBankId(id);
						}
					}
				}
			} else {
				String identityInsertPrefix = "";
				if (sqlCon.getDbType() == DbType.MS_SQL_SERVER) {
					identityInsertPrefix = buildIdentityInsertPrefix(tableName, keyColumns, true);
				}
				int id = SqlParam.execute(sqlCon,
						identityInsertPrefix + buildInsertQuery(tableName, timestampColumns, keyColumns), buildParams(false),
						sqlCon.getIdentityQuery(), false);
				if (id != -1) {
					if (getBankId() == null) {
						setBankId(id);
					}
				}
			}
			markSaved();
		} finally {
			if (closeConnection) {
				sqlCon.disconnect();
			}
		}
	}

	@Override
	public Object clone() {
		// The copy starts as an empty Bank, and copyFieldsTo then fills its map with this record's
		// fields.
		Bank r = new Bank();
		super.copyFieldsTo (r.fields);
		return r;
	}
}
