package tracking;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.elasticsearch.ElasticsearchException;
import org.elasticsearch.action.admin.indices.delete.DeleteIndexRequest;
import org.elasticsearch.action.support.master.AcknowledgedResponse;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.rest.RestStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shared.DataBaseBroker;
import shared.Global;
import shared.NextMigrationGroup;
import shared.QueryStrings;
import shared.Status;
import shared.util.DateUtil;
import shared.util.LoggingUtil;

/**
 *
 *
 * Class responsible for migration group table preparation and manipulation before/at the start of migration.
 *
 *
 */
public class MigrationGroupsPreparation {

    // Internal status variables
    private static Boolean isTableInit = false;

    private static final Logger log = LoggerFactory.getLogger("file");

    /**
     * Method that creates and populates table migration_groups with days that need to be migrated
     *
     * @return long that represents migration start time
     */
    public static Long initializeMigrationGroupTable() throws SQLException {

        // Two durations are logged, table creation and then filling, and startTime is reused for
        // the second.
        long startTime = System.currentTimeMillis();

        // Creation errors are printed, rolled back and rethrown by createMigrationGroupTable, so
        // filling does not run after them.
        createMigrationGroupTable();

        long endTime = System.currentTimeMillis();

        log.info("Creating 'migration_groups' table took [{}]", LoggingUtil.getTimeDurationInHumanReadableFormat(endTime-startTime));
        log.info("Filling migration groups, this may take a while...");

        startTime = System.currentTimeMillis();

        final String query = QueryStrings.getSelectDataForMigrationGroupTableQuery();

        // These resources close in reverse order before the finally block disconnects the broker.
        try (Connection conn = DataBaseBroker.getInstance().connect();
             Statement statement = conn.createStatement();
             ResultSet rs = statement.executeQuery(query);
             PreparedStatement pstmt = conn.prepareStatement("INSERT INTO netflow_conf.migration_groups VALUES (?, ?, ?, ?)")) {

            while (rs.next()) {

                pstmt.setString(1, rs.getString(1));  // -> grain
                pstmt.setString(2, rs.getString(2));  // -> date_sufix
                pstmt.setString(3, rs.getString(3));  // -> status
                // The fourth column always starts as SQL NULL for every inserted group.
                pstmt.setNull(4, java.sql.Types.NULL); // -> NULL

                pstmt.addBatch();
            }

            // All rows go into a single batch. An empty source result gives an empty batch and
            // inserts nothing.
            pstmt.executeBatch();

            // Commit goes through the broker rather than conn, so it applies to the broker's
            // current connection.
            DataBaseBroker.getInstance().commit();

        } catch (SQLException e) {
            log.error("Could not insert into 'migration_groups' table : {}", LoggingUtil.getStackTraceAsString(e));
            // The failure is logged, rolled back and rethrown.
            DataBaseBroker.getInstance().rollback();
            throw e;
        }  finally {
            DataBaseBroker.getInstance().disconnect();
        }

        endTime = System.currentTimeMillis();

        log.info("Filling groups took [{}]", LoggingUtil.getTimeDurationInHumanReadableFormat(endTime-startTime));


        // The returned value is the time after filling finishes, not the startTime taken at entry.
        return System.currentTimeMillis();
    }

    /**
     * Create migration groups table. Store slices in format <grain, date_sufix> pairs
     * that will be transferred to elasticsearch cluster.
     *
     * Example: Record that has timestamp 2019-01-26 and grain g1 would appear as (g1,2019-01-26)
     *
     * @throws SQLException
     */
    private static void createMigrationGroupTable() throws SQLException {
        final String query = QueryStrings.getCreateMigrationGroupTableQuery();
        Statement statement = null;
        try {
            Connection conn = DataBaseBroker.getInstance().connect();
            statement = conn.createStatement();
            statement.executeUpdate(query);

            DataBaseBroker.getInstance().commit();

        } catch(SQLException e){
            e.printStackTrace();
            DataBaseBroker.getInstance().rollback();
            throw e;
        } finally {
            if (statement != null) {
                statement.close();
            }
            DataBaseBroker.getInstance().disconnect();
        }
    }

    /**
     * Method that return status if elastic migration groups table is already initialized.
     *
     * @return Boolean value is_table_init
     * @throws SQLException
     */
    public static boolean isMigrationGroupTableInitialized() throws SQLException {

        final String tableExistsQuery = QueryStrings.getCheckIfGroupsTableExists();
        final String tableIsEmptyQuery = QueryStrings.getCheckIfGroupsTableIsEmpty();

        Statement statement = null;
        try {
            Connection conn = DataBaseBroker.getInstance().connect();

            statement = conn.createStatement();

            ResultSet rsExists = statement.executeQuery(tableExistsQuery);

            // The existence query is expected to return one row with a numeric first column, where
            // zero means the table is absent.
            rsExists.next();

            // Check if table exists
            boolean exists = rsExists.getInt(1) != 0;

            if (exists) {

                // Only whether any row comes back matters, so rows are counted rather than read.
                ResultSet rsIsEmpty = statement.executeQuery(tableIsEmptyQuery);

                int count = 0;

                while (rsIsEmpty.next()) {
                    count++;
                }

                // The static flag is only ever set to true in this class. A later call that finds
                // no rows returns an earlier true unchanged.
                if (count > 0) {
                    isTableInit = true;
                }
            }

            DataBaseBroker.getInstance().commit();

        } catch(SQLException e){
            e.printStackTrace();
            DataBaseBroker.getInstance().rollback();
            throw e;
        } finally {
            if (statement != null) {
                statement.close();
            }
            DataBaseBroker.getInstance().disconnect();
        }

        return isTableInit;
    }

    /**
     * Reads the group chosen by the next-group query and converts its date and status. Returns
     * null when the query yields no row.
     */
    public static NextMigrationGroup getNextMigrationGroup() throws SQLException {

        final String query = QueryStrings.getNextMigrationGroupQuery();
        PreparedStatement statement = null;

        try {
            Connection conn = DataBaseBroker.getInstance().connect();

            statement = conn.prepareStatement(query);

            ResultSet rs = statement.executeQuery();

            // Only the first row is used.
            if (rs.next()) {
                String grain = rs.getString("grain");
                String date = rs.getString("date_sufix");
                int statusCode = 0;
                try{
                    // A missing or non-numeric status leaves statusCode at 0, and that is what
                    // Status.getStatusForGroup receives.
                    statusCode = Integer.parseInt(rs.getString("status"));
                } catch (Exception e){
                    // ignore
                }

                return new NextMigrationGroup(grain, DateUtil.getDateFromString(date),Status.getStatusForGroup(statusCode));
            }

        } catch (SQLException e) {
            log.error("Error occurred while getting next migration group : {}", LoggingUtil.getStackTraceAsString(e));
            // This failure reaches the caller after logging.
            throw e;
        } finally {
            // Close errors are ignored, including when the statement was never prepared.
            try{ statement.close(); } catch (Exception e) { }
            DataBaseBroker.getInstance().disconnect();
        }

        return null;
    }

    /**
     * Method is responsible to making new index in elasticsearch for new date/grain pair in groups.
     *
     * @param nextMigrationGroup object containing grain and date_sufix
     */
    public static void createIndexForMigrationGroup(NextMigrationGroup nextMigrationGroup) {
    }

    public static void updateGroupStatus(String grain, Date date, Status status) {

    }

    /**
     * Method is responsible for fetching and organizing all migration groups into object NextMigrationGroup[] (array).
     * Each position in array is one group, NextMigrationGroup has to have date, status, grain values.
     *
     * @return NextMigrationGroup[] object containing all migration groups
     */
    public static NextMigrationGroup[] getAllMigrationGroups() {
        return null;
    }

    /**
     * Method will remove index from elasticsearch cluster with specified name (grain + date_sufix pair).
     *
     * @param name Indicates index name
     * @return Boolean status of acknowledged
     */
    public static boolean removeIndexWithName(String name) {
        // Defaults to logging a warning when the index does not exist.
        return removeIndexWithName(name, true);
    }

    /**
     * Method will remove index from elasticsearch cluster with specified name (grain + date_sufix pair).
     *
     * @param name Indicates index name
     * @param notifyIfNotFound Flag that turns the warning of index not found on or off
     * @return Boolean status of acknowledged
     */
    public static boolean removeIndexWithName(String name, boolean notifyIfNotFound) {

        try {
            DeleteIndexRequest request = new DeleteIndexRequest(name);

            AcknowledgedResponse deleteIndexResponse = Global.getClient().indices().delete(request, RequestOptions.DEFAULT);

            boolean acknowledged = deleteIndexResponse.isAcknowledged();

            // This is true only when the cluster acknowledges the delete. Every other path ends at
            // return false.
            return acknowledged;

        } catch (ElasticsearchException exception) {
            // A missing index is reported at most as a warning. Other Elasticsearch statuses are
            // logged as errors.
            if (exception.status() == RestStatus.NOT_FOUND){
                if (notifyIfNotFound){
                    log.warn("Index named '{}' has not been found", name);
                }
            } else {
                log.error("Could not remove index named '{}' : {}", name, LoggingUtil.getStackTraceAsString(exception));
            }
        } catch (Exception e) {
            log.error("Could not remove index named '{}' : {}", name, LoggingUtil.getStackTraceAsString(e));
        }

        return false;
    }
}
