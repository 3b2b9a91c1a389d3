package shared.util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import migration.MigrationUnitManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shared.NodeType;
import shared.View;

/**
 *
 * Utility class for composing SQL queries in order to fetch data from PostgreSQL
 *
 */
public class QueryUtil {

	private static final Logger log = LoggerFactory.getLogger(QueryUtil.class);
	/**
	 * Timestamps are formatted with this pattern after seconds are dropped, so values end in
	 * ":00.0".
	 */
	private static final String INDEX_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.S";
	private static DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern(INDEX_TIME_FORMAT);

	public static final String MIGRATION_TABLES_SCHEMA = "netflow_conf";
	public static final String MIGRATION_GROUPS_TABLE_NAME = "migration_groups";
	public static final String MIGRATION_UNITS_TABLE_NAME = "migration_units";

	public static String getMigrationGroupsTableName() {
		return getMigrationGroupsTableName(true);
	}

	/**
	 * e.g. "netflow_conf.migration_groups" with the schema, "migration_groups" without.
	 */
	public static String getMigrationGroupsTableName(final boolean withSchema) {
		return new StringBuilder(withSchema ? (QueryUtil.MIGRATION_TABLES_SCHEMA + ".") : "")
				.append(QueryUtil.MIGRATION_GROUPS_TABLE_NAME).toString();
	}

	public static String getMigrationUnitsTableName() {
		return getMigrationUnitsTableName(true);
	}

	public static String getMigrationUnitsTableName(final boolean withSchema) {
		return new StringBuilder(withSchema ? (QueryUtil.MIGRATION_TABLES_SCHEMA + ".") : "")
				.append(QueryUtil.MIGRATION_UNITS_TABLE_NAME).toString();
	}

	public static String getTableName(final NodeType nodeType, final View view, final String grain) {
		return new StringBuilder("netflow.").append(getTableNameWithoutSchema(nodeType, view, grain)).toString();
	}

	public static String getTableNameWithoutSchema(final NodeType nodeType, final View view, final String grain) {
		// Joins node type, view and grain with underscores; getTableName then prefixes the
		// "netflow." schema.
		return new StringBuilder(nodeType.getNodeTypeForPostgres()).append("_").append(view.getViewForPostgres()).append("_").append(grain).toString();
	}

	public static String getTableName(final MigrationUnitManager manager) {
		return getTableName(manager.getNodeType(), manager.getView(), manager.getGrain());
	}

	public static String getTableNameWithoutSchema(final MigrationUnitManager manager) {
		return getTableNameWithoutSchema(manager.getNodeType(), manager.getView(), manager.getGrain());
	}

	/**
	 * Determines Java data type and returns Java object depending on the Postgres data type
	 *
	 * @param resultSet
	 *            - resultset being passed for retrieving Java object
	 * @param postgresDataType
	 *            - the type which needs to be resolved
	 * @param index
	 *            - index in the row for the current column
	 * @param grain
	 *            - grain of the table being read (not used in the conversion)
	 * @return convert object to it's Java data type
	 * @throws SQLException
	 */
	public static Object getObjectFromResultSet(final ResultSet resultSet, final int postgresDataType, final int index,
			final String grain) throws SQLException {
		// The getter is chosen from the JDBC type code reported for the column. BIGINT, NUMERIC
		// and DECIMAL all come back as BigDecimal, TINYINT and INTEGER as Integer, SMALLINT as
		// Short.
		switch (postgresDataType) {
		case Types.TINYINT:
			return resultSet.getInt(index);
		case Types.BIGINT:
			return resultSet.getBigDecimal(index);
		case Types.NUMERIC:
			return resultSet.getBigDecimal(index);
		case Types.DECIMAL:
			return resultSet.getBigDecimal(index);
		case Types.INTEGER:
			return resultSet.getInt(index);
		case Types.SMALLINT:
			return resultSet.getShort(index);
		case Types.BIT:
			return resultSet.getBoolean(index);
		case Types.BOOLEAN:
			return resultSet.getBoolean(index);
		case Types.VARCHAR:
			return resultSet.getString(index);
		case Types.TIMESTAMP:
			final Timestamp timestamp = resultSet.getTimestamp(index);
			// Rebuilt to minute precision from the deprecated getters, so seconds and fractions
			// are lost: 2019-05-01 13:45:27.5 becomes "2019-05-01 13:45:00.0".
			return LocalDateTime.of(timestamp.getYear() + 1900, timestamp.getMonth() + 1, timestamp.getDate(),
					timestamp.getHours(), timestamp.getMinutes()).format(timeFormatter);
		case Types.JAVA_OBJECT:
			return resultSet.getObject(index);
		case Types.OTHER:
			// OTHER, like any type outside the switch, is passed on in its string form.
			return resultSet.getObject(index).toString();
		case Types.REAL:
			return resultSet.getFloat(index);
		case Types.FLOAT:
			return resultSet.getFloat(index); // in Postgres's documentation float and real data types are said to be
												// the same
		case Types.DOUBLE:
			return resultSet.getDouble(index);
		default:
			// The warning names the column, read from the result set metadata, to show which one
			// fell back to a string.
			log.warn("Could not convert Postgres type ({}) for column '{}', returning string instead", postgresDataType, resultSet.getMetaData().getColumnName(index));
			return resultSet.getObject(index).toString();
		}
	}
}
