/*
 * Builds a PostgreSQL table of migration units, one row per node type, view, grain and date, keeps
 * a per-unit row count in it, and reads it back to choose what to migrate next.
 * isMetadataInitialized sets two static flags from the database, and initializeMetadata uses them
 * to decide whether to create and fill the table, whether to recount rows per date, and then
 * publishes the total to Global. getNextMigrationUnit and resetMigrationUnitsForGroup each work on
 * a single grain and date. Every method connects through the DataBaseBroker singleton, commits or
 * rolls back through it, and disconnects in finally.
 */
package tracking;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import migration.MigrationGroup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shared.DataBaseBroker;
import shared.Global;
import shared.NextMigrationUnit;
import shared.NodeType;
import shared.QueryStrings;
import shared.View;
import shared.util.DateUtil;
import shared.util.LoggingUtil;

public class MigrationUnitsPreparation
{
	/**
	 * Set to true only in isMetadataInitialized, when the units table exists and the empty check
	 * returns at least one row; no method here sets it back to false.
	 */
	private static Boolean isTableInit = false;
	/**
	 * Read from the database in isMetadataInitialized; while false, initializeMetadata runs the
	 * full per-table recount, otherwise it only refreshes the total.
	 */
	private static Boolean isRowCountInit = false;
	private static final Logger log = LoggerFactory.getLogger("file");
	
	/**
	 * Initializes the migration units tracking table if it's not already initialized.
	 * It also updates the row counts for each migration unit.
	 */
	public static Long initializeMetadata() throws SQLException
	{
		long startTime = System.currentTimeMillis();
		
		// With both flags still false, for example when isMetadataInitialized was never called,
		// this creates, fills and counts everything.
		if (!isTableInit) {
			createMigrationUnitsTable();
			long endTime = System.currentTimeMillis();
			log.info("Creating 'units' table took [{}]", LoggingUtil.getTimeDurationInHumanReadableFormat(endTime - startTime));
			
			startTime = System.currentTimeMillis();
			
			String grain = "";
			String date = "";
			PreparedStatement insertStatement = null;
			Connection conn = null;
			
			try {
				conn = DataBaseBroker.getInstance().connect();
				// Prepared once and reused for every group; parameters 1 to 4 are node type, view,
				// grain and date.
				insertStatement = conn.prepareStatement(QueryStrings.getInsertQuery());
				// Each group row supplies a grain and a date suffix, and every node type is paired
				// with every view, so each group adds 4 × 7 = 28 inserts to the batch.
				ResultSet rs = conn.createStatement().executeQuery(QueryStrings.getSelectGroups());

				while (rs.next())
				{	
					grain = rs.getString("grain");
					date = rs.getString("date_sufix");
					String[] viewArray = new String[] {
						View.getViewForElastic("as"),
						View.getViewForElastic("conversation"),
						View.getViewForElastic("host"),
						View.getViewForElastic("protocol"),
						View.getViewForElastic("qos"),
						View.getViewForElastic("service"),
						View.getViewForElastic("total")
					};
					
					String[] nodeTypeArray = new String[] {
						NodeType.getNodeTypeForElastic("exporter_device"),
						NodeType.getNodeTypeForElastic("exporter_interface"),
						NodeType.getNodeTypeForElastic("pattern_subnet"),
						NodeType.getNodeTypeForElastic("user_mapping")
					};
					
					for (String nodeType : nodeTypeArray) {

						for (String view : viewArray) {

							insertStatement.setString(1, nodeType);
							insertStatement.setString(2, view);
							insertStatement.setString(3, grain);
							insertStatement.setString(4, date);
							
							insertStatement.addBatch();
						}
					}
				}
				// A failure here or in the loop is rolled back and rethrown, so the row counts are
				// not reached.
				insertStatement.executeBatch();
				// The commit goes through the broker that handed out conn, so the whole batch
				// lands in one transaction.
				DataBaseBroker.getInstance().commit();
			} catch (SQLException e) {
				e.printStackTrace();
				DataBaseBroker.getInstance().rollback();
				throw e;
			} finally {
				if (insertStatement != null) insertStatement.close();
				DataBaseBroker.getInstance().disconnect();
			}		
			endTime = System.currentTimeMillis();
			log.info("Filling units took [{}]", LoggingUtil.getTimeDurationInHumanReadableFormat(endTime - startTime));
		}
		
		// When counts already exist only the total is refreshed; updateRowCount refreshes the
		// total itself after recounting.
		if (!isRowCountInit) {
			log.info("Counting rows in PostgreSQL...");
			startTime = System.currentTimeMillis();
			updateRowCount();
			long endTime = System.currentTimeMillis();
			log.info("Row count update took [{}]", LoggingUtil.getTimeDurationInHumanReadableFormat(endTime - startTime));
		} else {
			updateTotalRowCount();
		}	
		// Every step rethrows its failure, so reaching this point means each one committed.
		return System.currentTimeMillis();
	}
	
	/**
	 * Updates the row_count of each migration unit with the number of rows per date
	 * found in the matching PostgreSQL table, then refreshes the total row count.
	 * 
	 * @throws SQLException
	 */
	private static void updateRowCount() throws SQLException
	{		
		// Only tables in the netflow schema whose names end in g1, g2 or g3 are counted, and each
		// name must split into the four parts deconstructTableName reads.
		String tableNamesQuery = 
				"SELECT table_name FROM information_schema.tables \r\n" + 
				"WHERE table_schema = 'netflow' AND (table_name LIKE '%g1' OR table_name LIKE '%g2' OR table_name LIKE '%g3');";
		
		Statement statement = null;
		List<String> tableNamesList = new ArrayList<String>();
		// All table names are copied into the list before counting, because running another query
		// on the same Statement closes the earlier ResultSet.
		try {
			Connection conn = DataBaseBroker.getInstance().connect();
			statement = conn.createStatement();
			ResultSet rs = statement.executeQuery(tableNamesQuery);
			while (rs.next()) {
				String tableName = rs.getString("table_name");
				tableNamesList.add(tableName);
			}
			
			for (int i = 0; i < tableNamesList.size(); i++) {
				String[] deconstructedTableName = deconstructTableName(tableNamesList.get(i));
				String nodeType = deconstructedTableName[0];
				String view = deconstructedTableName[1];
				String grain = deconstructedTableName[2];
				
				// Convert the stored time to local time so the counts are grouped by local date.
				String timeField = null;
				// A g2 or g3 table groups by the converted time as is; a g1 table first moves it
				// back five minutes, so a g1 row at 00:03 local time is counted under the previous
				// day's date.
				if (grain.equals("g2") || grain.equals("g3"))
					timeField = new StringBuilder("time AT TIME ZONE '").append(Global.getLocalTimeZone())
						     .append("' AT TIME ZONE 'UTC'").toString();
				else
					timeField = new StringBuilder("time AT TIME ZONE '").append(Global.getLocalTimeZone())
							     .append("' AT TIME ZONE 'UTC' - INTERVAL '5 minutes'").toString();
				
				// Yields one row per local date in YYYYMMDD form, and that string is matched
				// against the date column of the units table.
				String selectCountFromSingleTable =
				    new StringBuilder("SELECT date, COUNT(*)")
				    	     .append("FROM (SELECT to_char(")
				    	     .append(timeField).append(", 'YYYYMMDD') AS date ")
				    	     .append("FROM netflow.").append(tableNamesList.get(i)).append(") s ")
				    	     .append("GROUP BY date").toString();
				
				// GROUP BY makes each date unique, so put never overwrites an earlier count.
				Map<String, Long> countMap = new HashMap<String, Long>();
				ResultSet countRS = statement.executeQuery(selectCountFromSingleTable);
				
				// store (date, count) pairs in a map, because there can be and usually is more than one count.
				while (countRS.next()) {
					String date = countRS.getString(1); 
					Long count = countRS.getLong(2);
					countMap.put(date, count);
				}
				
				// update each count for each (date, count) pair.
				for (Map.Entry<String, Long> set : countMap.entrySet())
				{
					// The values are concatenated into the SQL; a date with no matching unit row
					// updates nothing, and units with no rows in this table keep their previous
					// row_count.
					String updateRowCount =
					    new StringBuilder("UPDATE netflow_conf.migration_units\r\n")
						    .append("SET row_count = ").append(set.getValue()).append("\r\n")
						    .append("WHERE node_type = '").append(nodeType).append("' AND ")
						    .append("view = '").append(view).append("' AND ")
						    .append("grain = '").append(grain).append("' AND ")
						    .append("date = '").append(set.getKey()).append("';")
						    .toString();
					statement.executeUpdate(updateRowCount);
				}
			}
			// One commit covers every table, so any error rolls back all of the count updates and
			// reaches the caller.
			DataBaseBroker.getInstance().commit();
		} catch (SQLException e) {
			e.printStackTrace();
			DataBaseBroker.getInstance().rollback();
			throw e;
		} finally {
			if (statement != null) statement.close();
			DataBaseBroker.getInstance().disconnect();
		}		
		// Runs after the commit and disconnect above, on its own connection, so the total includes
		// the counts just written.
		updateTotalRowCount();
	}

	/**
	 * Reads the total row count of all migration units and stores it in Global.
	 * 
	 * @throws SQLException
	 */
	public static void updateTotalRowCount() throws SQLException
	{
		Statement s = null;
		Connection conn = null;
		try {
			conn = DataBaseBroker.getInstance().connect();
			s = conn.createStatement();
			ResultSet rs = s.executeQuery(QueryStrings.getSelectTotalRowCount());
			// With several rows the last one wins; with no row Global is left unchanged.
			while (rs.next()) {
				long totalCount = rs.getLong(1); 
				Global.setPostgresSumRowCount(totalCount);
			}
			DataBaseBroker.getInstance().commit();
		} catch (SQLException e) {
			e.printStackTrace();
			DataBaseBroker.getInstance().rollback();
			throw e;
		} finally {
			if (s != null) s.close();
			DataBaseBroker.getInstance().disconnect();
		}
	}
	
	/**
	 * Splits on underscores: for "a_b_c_g1" the node type is "a_b", the view "c" and the grain
	 * "g1". Node type and view are mapped to their Elastic names and the grain is returned raw. A
	 * name with fewer than four parts throws ArrayIndexOutOfBoundsException, and parts after the
	 * fourth are ignored.
	 */
	private static String[] deconstructTableName(String tableName) 
	{
		String[] helper = tableName.split("_");
		String nodeType = new StringBuilder(helper[0]).append("_").append(helper[1]).toString();
		String view = helper[2];
		String grain = helper[3];
		
		String[] params = new String[] {NodeType.getNodeTypeForElastic(nodeType), View.getViewForElastic(view), grain};
		return params;
	}
	
	/**
	 * Runs the create query in a transaction of its own, so a failure is rolled back before
	 * initializeMetadata inserts anything.
	 */
	private static void createMigrationUnitsTable() throws SQLException
	{
		String query = QueryStrings.getCreateMigrationUnitTableQuery();
		Statement statement = null;
		
		try {
			Connection conn = DataBaseBroker.getInstance().connect();
			statement = conn.createStatement();
			statement.executeUpdate(query);
			DataBaseBroker.getInstance().commit();
		} catch (SQLException e) {
			e.printStackTrace();
			DataBaseBroker.getInstance().rollback();
			throw e;
		} finally {
			if (statement != null) statement.close();
			DataBaseBroker.getInstance().disconnect();
		}
		
	}

	/**
	 * Checks whether the migration units table exists and holds data, and whether
	 * its row counts were already initialized. Returns true only if both hold.
	 */
	public static boolean isMetadataInitialized() throws SQLException
	{		
		String tableExistsQuery = QueryStrings.getCheckIfUnitsTableExists(); 
		String tableIsEmptyQuery = QueryStrings.getCheckIfUnitsTableIsEmpty();
		String rowCountInitializedQuery = QueryStrings.getCheckIfRowCountIsInitializedQuery();
		
		Statement statement = null;
		Statement statementRowCount = null;
		
		try {
			Connection conn = DataBaseBroker.getInstance().connect();
			statement = conn.createStatement();
			ResultSet rsExists = statement.executeQuery(tableExistsQuery);
			// The existence query is read as one row whose first column is nonzero when the table
			// exists; if it is zero, both flags keep the values they already had.
			rsExists.next();
			
			if (rsExists.getInt(1) != 0) {
				ResultSet rsIsEmpty = statement.executeQuery(tableIsEmptyQuery);

				// Counts the rows the empty check returns; any row at all marks the table as
				// filled.
				int count = 0; 
				while(rsIsEmpty.next()) count++;
				if (count > 0)
					isTableInit = true;
				
				statementRowCount = conn.createStatement();
				ResultSet rsRowCountExists = statementRowCount.executeQuery(rowCountInitializedQuery);
				rsRowCountExists.next();

				// Taken straight from the first column of the row-count check, so it can also turn
				// a flag from true back to false.
				isRowCountInit = rsRowCountExists.getBoolean(1);
			}
			DataBaseBroker.getInstance().commit();
		} catch (SQLException e) {
			e.printStackTrace();
			DataBaseBroker.getInstance().rollback();
			throw e;
		} finally {
			// statementRowCount is still null when the table does not exist; the empty catches
			// swallow that so disconnect still runs.
			try {
				statement.close();
			} catch (Exception e) {
				
			}
			try {
				statementRowCount.close();
			} catch (Exception e) {
				
			}
			
			DataBaseBroker.getInstance().disconnect();
		}
		
		// Uses the static flags, which may still hold values left by an earlier call if the table
		// has since disappeared.
		if (isTableInit && isRowCountInit)
			return true;
		return false;
	}

	/**
	 * Binds the grain and the date as a string without dashes and reads only the first row;
	 * returns null when no unit matches. The grain and date passed in are copied into the result
	 * unchanged.
	 */
	public static NextMigrationUnit getNextMigrationUnit(String grain, Date date) throws SQLException
	{
		ResultSet rs = null;
		PreparedStatement statement = null;
		try {
			Connection conn = DataBaseBroker.getInstance().connect();
			statement = conn.prepareStatement(QueryStrings.getNextMigrationUnitQuery());

			statement.setString(1, grain);
			statement.setString(2, DateUtil.getDateAsStringWithoutDashes(date));

			rs = statement.executeQuery();

			if (!rs.next())
				return null;
			
			NodeType nodeType = NodeType.getNativeNodeTypeForPostgres(rs.getString("node_type"));
			View view = View.getNativeViewForPostgres(rs.getString("view"));
			long rowCount = rs.getLong("row_count");
			// A status of "1" asks for existing data to be deleted first; a null or any other
			// status gives false.
			boolean shouldDeleteFirst = rs.getString("status") != null ? rs.getString("status").equals("1") : false;
			return new NextMigrationUnit(nodeType, view, grain, date, rowCount, shouldDeleteFirst);
		} catch (SQLException e) {
			log.error("Could not get next migration unit : {}", LoggingUtil.getStackTraceAsString(e));
			throw e;
		} finally {
			try {
				statement.close();
			} catch (Exception e) {
				
			}

			DataBaseBroker.getInstance().disconnect();
		}
	}

	/**
	 * Resets the migration units of the given group and the row counters kept for it.
	 * @param group
	 * @throws SQLException
	 */
	public static void resetMigrationUnitsForGroup(MigrationGroup group) throws SQLException
	{
		// The counters in Global and in the group are reset only after the commit succeeds; on
		// failure they keep their values and the exception is rethrown.
		String resetMigrationUnitQuery = QueryStrings.getResetMigrationUnitsQuery();
		PreparedStatement statement = null;

		try {
			Connection conn = DataBaseBroker.getInstance().connect();
			statement = conn.prepareStatement(resetMigrationUnitQuery);

			statement.setString(1, group.getGrain());
			statement.setString(2, DateUtil.getDateAsStringWithoutDashes(group.getDate()));

			statement.executeUpdate();
			DataBaseBroker.getInstance().commit();

			Global.resetNumberOfRows();
			group.resetTotalRows();
		} catch (SQLException e) {
			log.error("Could not reset all migration units for ({},{}) : {}", group.getGrain(), group.getDate(), LoggingUtil.getStackTraceAsString(e));
			throw e;
		} finally {
			try {
				statement.close();
			} catch (Exception e) {
				
			}

			DataBaseBroker.getInstance().disconnect();
		}
	}
}
