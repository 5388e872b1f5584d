/*
 * Lists the databases on a server for a connection-settings dialog. run opens a connection from
 * DbConnectionSettings, picks a catalog query for the configured engine, and stores the names it
 * finds in settings.databaseNames. run returns nothing, so results come back only through the
 * shared settings object: a filled name list on success, or settings.errorMessage when the list is
 * empty or an exception occurs. Progress goes to the TaskProgress at 50% before the query and 100%
 * on success, and the monitor is closed on every exit path.
 */
package pl.com.galnolix.dbpos;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import unnamed.CfgMessages;
import unnamed.ProgressKind;
import unnamed.TaskProgress;

class DatabaseListLoader implements Runnable
{
	final TaskProgress progressMonitor;
	final DbConnectionSettings settings;
	
	DatabaseListLoader(DbConnectionSettings settings, TaskProgress progressMonitor)
	{
		this.settings = settings;
		this.progressMonitor = progressMonitor;
	}

	@Override
	public void run()
	{
		Connection connection = null;
		Statement statement = null;
		ResultSet result = null;
		try
		{
			connection = settings.getConnection();
			// A null connection ends the run silently: no error message is set, but the finally
			// block still closes the monitor.
			if(connection == null)
				return;

			progressMonitor.setTitle( DbposMessages.bundle().getString("TDbposSQL.Pobieranie_listy_baz") );
			progressMonitor.setProgress(ProgressKind.PERCENT, 50);

			String statementSQL = "";
			// An engine outside these three cases leaves the query empty, so the else branch below
			// reports success without touching databaseNames.
			switch(settings.engine)
			{
				case MSSQL:
				{
					statementSQL = "-- Wyciaganie listy baz\r\n";
					statementSQL +=	"select name from master.dbo.sysdatabases\r\n";
					statementSQL +=	"where name not in('master', 'model', 'msdb', 'tempdb', 'pubs') and name not like '%reportserver%'";
					statementSQL += "order by name";
					break;
				}
				case MySQL: statementSQL = "SELECT schema_name FROM information_schema.schemata where schema_name not in('information_schema', 'performance_schema', 'mysql')"; break;
				case POSTGRESQL: statementSQL = "SELECT datname FROM pg_database WHERE datistemplate = false and datname <> 'postgres'"; break;
			}
			if (!statementSQL.isEmpty())
			{
				// A fresh list replaces any earlier result, so the null test below cannot be true
				// here and only the empty case matters.
				settings.databaseNames = new ArrayList<String>();
				statement = connection.createStatement();
				result = statement.executeQuery(statementSQL);
				while (result.next())
				{
					// Rows named mysql are dropped for every engine, on top of the MySQL query's
					// own exclusion.
					if (!"mysql".equals(result.getString(1)))
						settings.databaseNames.add(result.getString(1));
				}
				if ( (settings.databaseNames == null) || (settings.databaseNames.size() <= 0) )
				{
					settings.errorMessage = DbposMessages.bundle().getString("TDbposSQL.Nie_znaleziono_ani_jednej_bazy");
				}
				else
				{
					progressMonitor.setMessage(CfgMessages.bundle().getString("DbEngineCfgPanel.Operacja_wykonana_pomyslnie"));
					progressMonitor.setProgress(ProgressKind.PERCENT, 100);
				}
			}
			else
			{
				progressMonitor.setMessage(CfgMessages.bundle().getString("DbEngineCfgPanel.Operacja_wykonana_pomyslnie"));
				progressMonitor.setProgress(ProgressKind.PERCENT, 100);
			}
		}
		catch (SQLException e)
		{
			// SQL errors and all other exceptions build the same text: three bundle strings, then
			// the exception message on a new line; progress is not advanced.
			settings.errorMessage = CfgMessages.bundle().getString("DbEngineCfgPanel.Blad_podczas_laczenia_z_baza")
					+ CfgMessages.bundle().getString("DbEngineCfgPanel.do_polaczenia_z_baza_zdalna_sa_poprawne")
					+ CfgMessages.bundle().getString("DbEngineCfgPanel.Komunikat_bleduBR")
					+ "\r\n" + e.getMessage();
		}
		catch (Exception e)
		{
			settings.errorMessage = CfgMessages.bundle().getString("DbEngineCfgPanel.Blad_podczas_laczenia_z_baza")
					+ CfgMessages.bundle().getString("DbEngineCfgPanel.do_polaczenia_z_baza_zdalna_sa_poprawne")
					+ CfgMessages.bundle().getString("DbEngineCfgPanel.Komunikat_bleduBR")
					+ "\r\n" + e.getMessage();
		}
		finally
		{
			JdbcUtils.close(result, statement, connection);
			progressMonitor.close();
		}
	}
}
