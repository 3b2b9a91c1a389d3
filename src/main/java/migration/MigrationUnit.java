package migration;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import elrerio.ElreRioRowCallbackHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shared.DataBaseBroker;
import shared.Global;
import shared.util.LoggingUtil;
import shared.util.QueryUtil;

/**
 * Migration Unit
 * 
 * Responsible for executing one migration unit. A migration unit is a combination of date, grain, nodeType and view.
 * Each unit is migrated separately, but we keep track of the rows that were transferred into the group level
 *
 */
public class MigrationUnit {

	private static final Logger log = LoggerFactory.getLogger("file");
	
	private MigrationUnitManager manager;
	private int postgresPageSize;
	private int elasticPageSize;
	private long transferredRows;
	private boolean allRowsFound;

	public MigrationUnit(MigrationUnitManager manager) {
		this.manager = manager;
		this.postgresPageSize = manager.getPostgresPageSize();
		this.elasticPageSize = manager.getElasticPageSize();
	}

	/**
	 * Transfer all documents from Postgres to Elastic for the specified
	 * combination of date, grain, nodeType and view
	 * 
	 * @throws Exception
	 *             if query execution fails
	 */
	public void executeMigrationUnit() throws Exception {
		String tableName = QueryUtil.getTableNameWithoutSchema(this.manager);

		long startTime = this.manager.startTimeMigration();
		log.info("Querying records from '{}' table", QueryUtil.getTableName(this.manager));
		
		// A value of 0 or less disables the pause between Postgres pages.
		long timeToSleep = this.manager.getSleepTimeAfterPostgresPage();
		
		long count = this.manager.getTotalRowsFromPostgres();
		long totalPages = this.manager.getTotalPagesPostgres();
		long elasticTotalPages = this.manager.getTotalPagesElastic();
		// Overwritten for every unit, so it holds only the current unit's row count.
		Global.setNumberOfRows(count);
		
		log.info("Found {} rows in the table '{}'", LoggingUtil.getNumberInHumanReadableFormat(count), tableName);

		log.info("Writing documents to elasticsearch...");

		log.info("TOTAL ROWS: {}", LoggingUtil.getNumberInHumanReadableFormat(Global.getNumberOfRows()));
		Statement statement = null;
		Connection conn = DataBaseBroker.getInstance().connect();
		
		// Provisional; overwritten after the loop by comparing transferred rows with count.
		this.allRowsFound = true;	/* marks that all rows were actually found while iterating pages */

		try {
			for (int i = 0; i < totalPages; i++) {
				
				String sqlQuery = this.manager.createQueryWithOffset(i);
				// Integer division: with Postgres page 10000 and Elastic page 1000, page 3 starts
				// at Elastic page 30. If the Elastic page is larger, the ratio is 0, and a size of
				// 0 throws.
				int currentElasticPage = ((this.postgresPageSize / this.elasticPageSize) * i);

				statement = conn.createStatement();
				ResultSet rs = statement.executeQuery(sqlQuery);

				ElreRioRowCallbackHandler callbackHandler = new ElreRioRowCallbackHandler(this.manager,
						currentElasticPage, elasticTotalPages);
				callbackHandler.processRow(rs);
				this.transferredRows += callbackHandler.getTransferredRows();
				
				try {
					rs.close();
					statement.close();
				} 
				catch (Exception e) {
				}

				statement = null;
				rs = null;

				// Requests collection after each page, once the result set references are dropped.
				System.gc();

				if (timeToSleep > 0) {
					Thread.sleep(timeToSleep);
				}
			}
		} 
		catch (Exception e) {
			// Any error stops the remaining pages but is only logged; the method still returns
			// normally.
			log.error("",e);
		}

		DataBaseBroker.getInstance().disconnect();

		// e.g. 5000 counted and 4800 transferred gives false.
		this.allRowsFound = (this.transferredRows == count);
		
		long endTime = this.manager.endTimeMigration();

		// The time difference is divided by 1000.0, e.g. 2500 gives 2.5.
		log.info("Execution time for table : {} is {} seconds", tableName, ((endTime - startTime) / 1000.0));
	}
	
	/**
	 * Get the total count of rows from Postgres 
	 * 
	 * @return the count of rows available in Postgres
	 * @throws Exception
	 */
	public long getRowsCount() throws Exception {
		// Asks the manager again instead of reusing the count read during the migration.
		return this.manager.getTotalRowsFromPostgres();
	}
	
	/**
	 * Returns the number of rows that were actually transferred
	 * 
	 * @return the number of rows that were actually transferred
	 */
	public long getTransferredRows() {
		return this.transferredRows;
	}
	
	/**
	 * Returns true or false if the actual transfer finished with all rows being found at Postgres or none.
	 * 
	 * @return true or false if the actual transfer finished with all rows being found at Postgres or none
	 */
	public boolean areAllRowsFound() {
		return this.allRowsFound;
	}
}
