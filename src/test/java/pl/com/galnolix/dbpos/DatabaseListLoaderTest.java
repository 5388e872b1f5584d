/*
 * Runs DatabaseListLoader against local PostgreSQL and MariaDB servers and checks what it writes
 * into the settings object. On success that is the user databases without the system ones, and on
 * a refused login it is an error text. TestDb creates the named databases first, so they exist to
 * be listed.
 */
package pl.com.galnolix.dbpos;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.dbpos.DbConnectionSettings.Engine;
import unnamed.TaskProgress;
import unnamed.TestDb;

/** Plays the settings panel: starts the loader on a thread and reads the settings afterwards. */
class DatabaseListLoaderTest {

	private static DbConnectionSettings run(DbConnectionSettings settings) throws Exception {
		Thread t = new Thread(new DatabaseListLoader(settings, new TaskProgress(null)));
		t.start();
		// join waits at most 20 seconds and the settings are returned either way, so a hung loader
		// fails the assertions instead of hanging the test.
		t.join(20000);
		return settings;
	}

	@Test
	void listsTheUserDatabasesOfEachServer() throws Exception {
		TestDb.postgres("list_pg_one").disconnect();
		TestDb.mariadb("list_my_one").disconnect();
		DbConnectionSettings pg = run(new DbConnectionSettings(Engine.POSTGRESQL, "127.0.0.1", 5432, "postgres", "postgres"));
		assertTrue(pg.databaseNames.contains("list_pg_one"), String.valueOf(pg.databaseNames));
		assertFalse(pg.databaseNames.contains("postgres"));
		// A successful listing leaves errorMessage null.
		assertNull(pg.errorMessage);
		DbConnectionSettings my = run(new DbConnectionSettings(Engine.MySQL, "127.0.0.1", 3306, "root", "root"));
		assertTrue(my.databaseNames.contains("list_my_one"), String.valueOf(my.databaseNames));
		assertFalse(my.databaseNames.contains("mysql"));
	}

	@Test
	void aWrongPasswordIsReported() throws Exception {
		DbConnectionSettings s = run(new DbConnectionSettings(Engine.POSTGRESQL, "127.0.0.1", 5432, "postgres", "zle"));
		// A failed login leaves databaseNames null and puts the reason in errorMessage.
		assertNull(s.databaseNames);
		assertTrue(s.errorMessage.startsWith("Błąd podczas łączenia z bazą danych. Sprawdź"), s.errorMessage);
		assertTrue(s.errorMessage.contains("password"), s.errorMessage);
	}
}
