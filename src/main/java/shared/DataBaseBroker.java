package shared;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Holds the one JDBC connection to PostgreSQL that every class in tracking and migration uses.
 * Auto-commit is off, so callers commit and roll back themselves.
 */
public class DataBaseBroker {
	private static final DataBaseBroker instance = new DataBaseBroker();

	private Connection connection;

	private DataBaseBroker() {
	}

	public static DataBaseBroker getInstance() {
		return instance;
	}

	/**
	 * Opens the connection from the settings kept in Global when none is open, and returns it.
	 */
	public Connection connect() throws SQLException {
		if (!isOpen()) {
			connection = DriverManager.getConnection(Global.getPostgresUrl(), Global.getPostgresUsername(),
					Global.getPostgresPassword());
			connection.setAutoCommit(false);
		}
		return connection;
	}

	public void commit() throws SQLException {
		connection.commit();
	}

	/**
	 * A connection already closed, e.g. by a caller's try-with-resources, has nothing to roll back.
	 */
	public void rollback() throws SQLException {
		if (isOpen()) {
			connection.rollback();
		}
	}

	public void disconnect() throws SQLException {
		if (isOpen()) {
			connection.close();
		}
		connection = null;
	}

	private boolean isOpen() throws SQLException {
		return connection != null && !connection.isClosed();
	}
}
