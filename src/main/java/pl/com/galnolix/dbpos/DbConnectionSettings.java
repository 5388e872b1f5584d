/*
 * Holds the connection fields of one server, plus the results of listing its databases.
 * getConnection builds a JDBC URL from engine, host and port. DriverManager picks the driver by
 * the URL's prefix, so the matching driver must be on the class path or getConnection throws
 * SQLException.
 */
package pl.com.galnolix.dbpos;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;

/**
 * The database server a settings panel points at, and what DatabaseListLoader found there: the
 * names of its user databases, or the text of what went wrong.
 */
public class DbConnectionSettings {

	public enum Engine {
		MSSQL, MySQL, POSTGRESQL
	}

	public Engine engine;
	public String host;
	public int port;
	public String user;
	public String password;

	public List<String> databaseNames;
	public String errorMessage;

	public DbConnectionSettings(Engine engine, String host, int port, String user, String password) {
		this.engine = engine;
		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
	}

	/** A connection to the server itself, not to one of its databases. */
	public Connection getConnection() throws SQLException {
		// MSSQL and MySQL name no database in the URL, and the MySQL engine uses the mariadb
		// scheme. Every engine but those two connects to the postgres database.
		switch (engine) {
		case MSSQL:
			return DriverManager.getConnection("jdbc:sqlserver://" + host + ":" + port + ";encrypt=false", user, password);
		case MySQL:
			return DriverManager.getConnection("jdbc:mariadb://" + host + ":" + port + "/", user, password);
		default:
			return DriverManager.getConnection("jdbc:postgresql://" + host + ":" + port + "/postgres", user, password);
		}
	}
}
