/*
 * Gives each test class an empty database of a chosen name on a local PostgreSQL or MariaDB
 * server. It drops and recreates the database over an admin connection, then runs every SQL script
 * of that engine, in file-name order, on a new SqlConnection, which it returns. The name is pasted
 * unquoted into the SQL, so it must be a plain identifier.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.stream.Stream;

/**
 * Fresh databases on the servers that .ci/run starts on loopback (PostgreSQL: postgres/postgres
 * on 5432, MariaDB: root/root on 3306), each loaded with every shipped script of its engine
 * (src/main/resources/sql/*-postgresql.sql or *-mysql.sql).
 */
public class TestDb {

	public static final String PG = "jdbc:postgresql://127.0.0.1:5432/";
	public static final String MY = "jdbc:mariadb://127.0.0.1:3306/";

	public static SqlConnection postgres(String name) throws Exception {
		try (Connection admin = DriverManager.getConnection(PG + "postgres", "postgres", "postgres");
				Statement st = admin.createStatement()) {
			// FORCE ends other sessions on the database, so one left open by an earlier run does
			// not block the drop.
			st.execute("DROP DATABASE IF EXISTS " + name + " WITH (FORCE)");
			st.execute("CREATE DATABASE " + name);
		}
		return load(new SqlConnection(PG + name, "postgres", "postgres"), "postgresql");
	}

	public static SqlConnection mariadb(String name) throws Exception {
		try (Connection admin = DriverManager.getConnection(MY, "root", "root");
				Statement st = admin.createStatement()) {
			st.execute("DROP DATABASE IF EXISTS " + name);
			st.execute("CREATE DATABASE " + name);
		}
		// allowMultiQueries lets a single execute run a whole multi-statement script on MariaDB.
		return load(new SqlConnection(MY + name + "?allowMultiQueries=true", "root", "root"), "mysql");
	}

	private static SqlConnection load(SqlConnection con, String engine) throws Exception {
		try (Stream<Path> files = Files.list(Paths.get("src/main/resources/sql"))) {
			// Sorting runs the scripts in path order, so a script may rely on those named before
			// it; the folder path is relative to the working directory.
			for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith("-" + engine + ".sql")).sorted()::iterator) {
				try (Statement st = con.getConnection().createStatement()) {
					// Each script goes to the server as one statement string.
					st.execute(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
				}
			}
		}
		return con;
	}
}
