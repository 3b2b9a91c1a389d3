/*
 * Prepares Elasticsearch and the database bookkeeping around a migration: it builds the shared
 * high-level client kept in Global with retries, installs the "netflow" index template from a
 * classpath JSON resource when it is absent, checks free disk space on a cluster node, and marks
 * grain/date pairs that already exist as indices as overlapping in the groups and units tables.
 * Database work goes through the DataBaseBroker singleton, with each method connecting and then
 * disconnecting in a finally block. The client must be set up by connectToElasticSearch before the
 * template, overlap and disk checks, which all read it from Global. terminateMigration closes that
 * client and interrupts the console threads. deleteMigrationStructures drops the units and groups
 * tables only when its condition query reports no rows left to transfer.
 */
package tracking;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.http.HttpHost;
import org.apache.http.client.config.RequestConfig;
import org.elasticsearch.ElasticsearchException;
import org.elasticsearch.action.support.master.AcknowledgedResponse;
import org.elasticsearch.client.Request;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.Response;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestClientBuilder;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.indices.GetIndexRequest;
import org.elasticsearch.client.indices.GetIndexResponse;
import org.elasticsearch.client.indices.IndexTemplatesExistRequest;
import org.elasticsearch.client.indices.PutIndexTemplateRequest;
import org.elasticsearch.common.xcontent.XContentType;
import org.elasticsearch.rest.RestStatus;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shared.DataBaseBroker;
import shared.Global;
import shared.LowDiskSpaceException;
import shared.QueryStrings;
import shared.util.LoggingUtil;

/**
 * Class that is used for migration preparation
 * that does not include preparing and filling migration units and migration groups to proper tables
 * in the database.
 */
public class MigrationPreparation {

    /**
     * Looked up by the name "file", the same name MigrationGroupsPreparation uses, so both classes
     * log through one logger configuration.
     */
    private static final Logger log = LoggerFactory.getLogger("file");
    // Resource file name containing top level index mapping for Elrerio application
    private static final String MAPPING_FILE_NAME = "elasticnetflowmapping.json";

    public static void notifyElreRioAboutMigration(boolean status) {

    }

    /**
     * Method responsible for creating mapping in elasticsearch including index netflow*.
     */
    public static void createMappingForElreRio() {
        // The template is checked for first, so an existing "netflow" template is never replaced;
        // the put below runs only when it is absent.
        IndexTemplatesExistRequest request = new IndexTemplatesExistRequest("netflow");
        try {
            boolean exists = Global.getClient().indices().existsTemplate(request, RequestOptions.DEFAULT);

            if (!exists) {
                PutIndexTemplateRequest putIndexTemplate = new PutIndexTemplateRequest("netflow");
                // The pattern applies the template to every later index whose name starts with
                // netflow, such as netflow_g1_2018-02-17.
                putIndexTemplate.patterns(Arrays.asList("netflow*"));
                // The mapping body is the resource text with its lines joined by the platform line
                // separator.
                String mappings = readMappingFile();
                putIndexTemplate.mapping(mappings, XContentType.JSON);
                putIndexTemplate.version(1);

                AcknowledgedResponse response = Global.getClient().indices().putTemplate(putIndexTemplate, RequestOptions.DEFAULT);
                boolean isAcknowledged = response.isAcknowledged();
                log.info("Putting netflow index template is acknowledged: " + isAcknowledged);
            }
        } catch (IOException e) {
            // Only IOException is caught here; an ElasticsearchException from the check or the put
            // is unchecked and reaches the caller.
            log.error("Could not check if index template exists : {}", LoggingUtil.getStackTraceAsString(e));
        }
    }

    /**
     * Private function that reads json formatted elastic mapping file.
     *
     * @return Returns json formatted string that represents mapping config file
     * @throws IOException
     */
    private static String readMappingFile() throws IOException {

        // The class loader resolves the name from the classpath root, not relative to the tracking
        // package.
        ClassLoader classLoader = MigrationPreparation.class.getClassLoader();

        // getResourceAsStream gives null when the resource is not found, and control then falls
        // through to the null return.
        try (InputStream inputStream = classLoader.getResourceAsStream(MAPPING_FILE_NAME)) {
            if (inputStream != null) {
                try (InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                     BufferedReader reader = new BufferedReader(inputStreamReader))
                {
                    return reader.lines().collect(Collectors.joining(System.lineSeparator()));
                }
            }
        }

        // Reached only when the mapping resource is missing from the classpath.
        return null;
    }

    /**
     * Delete tables in the database that contain information about migration groups and migration units.
     *
     * @throws SQLException
     */
    public static void deleteMigrationStructures() throws SQLException {
        // The condition query returns one boolean column that says whether rows remain to be
        // transferred.
        final String checkQuery = QueryStrings.deleteMigrationStructuresConditionQuery();
        Connection conn = null;
        Statement statement = null;

        try {
            conn = DataBaseBroker.getInstance().connect();
            statement = conn.createStatement();
            ResultSet rs = statement.executeQuery(checkQuery);
            rs.next();

            boolean rowsToTransferExist = rs.getBoolean(1);

            // If rows remain, the tables are kept; the finally block still closes the statement
            // and disconnects before the method returns.
            if (rowsToTransferExist) {
                return;
            }

        } catch (SQLException e) {
            log.error("Could not determine if structures should be deleted : {}", LoggingUtil.getStackTraceAsString(e));
            // A failed check is rethrown, so the drops below never run when the state is unknown.
            throw e;
        } finally {
            try { statement.close(); } catch (Exception e) { }
            DataBaseBroker.getInstance().disconnect();
        }

        // Delete tables -> meaning migration has finished succesfully
        final String groupsQuery = QueryStrings.getDropTableGroups();
        final String unitsQuery = QueryStrings.getDropTableUnits();

        try {
            conn = DataBaseBroker.getInstance().connect();
            statement = conn.createStatement();
            // Both drops run on one connection and are committed together; if either fails,
            // rollback is requested, the error is logged and the method returns normally.
            statement.executeUpdate(unitsQuery);
            statement.executeUpdate(groupsQuery);

            DataBaseBroker.getInstance().commit();

        } catch (SQLException e) {
            log.error("Could not delete migration structures : {}", LoggingUtil.getStackTraceAsString(e));
            DataBaseBroker.getInstance().rollback();
        } finally {
            if (statement != null) statement.close();
            DataBaseBroker.getInstance().disconnect();
        }

    }

    /**
     * Method responsible for Elastic HTTP client initialization.
     */
    public static void initializeRestHighLevelClient() throws Exception {
        // One client targets the host and port from Global over plain http.
        RestHighLevelClient client = new RestHighLevelClient(
                RestClient.builder(
                        new HttpHost(Global.getElasticAddress(), Global.getElasticPort(), "http"))
                        .setRequestConfigCallback(new RestClientBuilder.RequestConfigCallback() {
                            @Override
                            public RequestConfig.Builder customizeRequestConfig(
                                    RequestConfig.Builder requestConfigBuilder) {
                                // 60000 ms, which is 60 seconds, limits how long a request waits
                                // on the socket before it fails.
                                return requestConfigBuilder.setSocketTimeout(60000);
                            }
                        }));

        // The client is stored before the ping, so if the ping throws, connectToElasticSearch can
        // still close it through Global.
        Global.setClient(client);
        client.ping(RequestOptions.DEFAULT);
        // The connected flag is set only after the ping returns without throwing.
        Global.setClientConnected();
    }

    public static void connectToElasticSearch() throws Exception{
        int retry = 0;
        boolean connected = false;

        // retry counts failed attempts; with a limit of 3, failures leave retry at 1 and 2 with a
        // sleep after each, then 3 with no sleep, and the loop ends unconnected.
        while (retry < Global.ELASTIC_RECONNECTION_RETRY_TIMES && !connected) {
            try {
                initializeRestHighLevelClient();
                log.info("Successfully {} to elasticsearch cluster at {}:{}",
                        ((retry > 0) ? "reconnected" : "connected"),
                        Global.getElasticAddress(),
                        Global.getElasticPort());
                connected = true;
            } catch (Exception e) {
                // Each failed attempt closes the client it stored, so the next attempt starts from
                // a new client.
                closeRestHighLevelClient();
                String stacktrace = LoggingUtil.getStackTraceAsString(e);
                log.error("Elasticsearch connection error : {}\n{}", e.getMessage(),stacktrace);
                if (++retry < Global.ELASTIC_RECONNECTION_RETRY_TIMES) {
                    log.error("Trying to reconnect...");
                    Thread.sleep(Global.ELASTIC_RECONNECTION_SLEEP_TIME);
                }
            }
        }

        // After the loop, not being connected means retry reached the limit; a bare Exception is
        // thrown so the caller aborts.
        if (retry == Global.ELASTIC_RECONNECTION_RETRY_TIMES && !connected) {
            log.error("Could not connect to elasticsearch cluster, tried 5 times");
            log.error("Please check if elasticsearch is running at {}:{}",
                    Global.getElasticAddress(),
                    Global.getElasticPort());
            log.error("Aborting elrerio-migration-tool");
            throw new Exception();
        }

    }

    /**
     * Method responsible for closing the elasticsearch rest high level client, which has a
     * method to do a proper TCP disconnect.
     */
    public static void closeRestHighLevelClient() {
        try {
            // Any exception from closing is swallowed, so cleanup paths such as the retry loop and
            // terminateMigration carry on.
            Global.getClient().close();
        } catch (Exception e) { } // ignore this
    }

    /**
     * Terminate the migration process.
     */
    public static void terminateMigration() {
        // The client is closed first, and then the console UI threads are stopped.
        closeRestHighLevelClient();

        /* The progress bar and loading animation threads print the console UI */
        Thread consoleProgressBar = Global.getProgressBarThread();
        Thread loadingAnimation = Global.getLoadingAnimationThread();

        // Each thread is interrupted only if it is set, alive and not already interrupted.
        if (consoleProgressBar != null && consoleProgressBar.isAlive() && !consoleProgressBar.isInterrupted()){
            consoleProgressBar.interrupt();
        }

        if (loadingAnimation != null && loadingAnimation.isAlive() && !loadingAnimation.isInterrupted()){
            loadingAnimation.interrupt();
        }
    }

    /**
     * Get total number of previously added rows.
     *
     * @return 0 or the total amount of previously added rows
     */
    public static long getTotalRows() {

        Statement statement = null;

        try {
            Connection connection = DataBaseBroker.getInstance().connect();
            statement = connection.createStatement();
            // The query yields one row with a single numeric column, read as a long.
            ResultSet rs = statement.executeQuery(QueryStrings.getTotalPreviouslyAddedRowsQuery());
            rs.next();
            return rs.getLong(1);
        } catch (SQLException e) {
            // On failure the error is printed and logged, and 0 is returned, so a caller cannot
            // tell a failure from a true zero.
            e.printStackTrace();
            log.error("Could not get total amount of previously added rows : {}", LoggingUtil.getStackTraceAsString(e));
        } finally {
            try { statement.close(); } catch (Exception e) { }
            // A disconnect failure is swallowed as well, so it cannot replace the value already
            // being returned.
            try { DataBaseBroker.getInstance().disconnect(); } catch (SQLException e) { }
        }

        return 0;
    }

    /**
     * Method responsible for finding which netflow_g* indices already exist in the elasticsearch cluster
     * and marking the matching grain/date pairs as overlapping in the migration structures.
     *
     * Example: index netflow_g1_2018-02-17 marks date 2018-02-17 of grain g1.
     */
    public static void checkIfDatabasesOverlap() throws ElasticsearchException, IOException {

        try {

            // The wildcard request returns every index whose name starts with netflow_g.
            GetIndexRequest request = new GetIndexRequest("netflow_g*");

            GetIndexResponse response = Global.getClient().indices().get(request, RequestOptions.DEFAULT);

            String[] indices = response.getIndices();

            List<String> indicesG1 = new LinkedList<>();
            List<String> indicesG2 = new LinkedList<>();
            List<String> indicesG3 = new LinkedList<>();

            for(String index : indices){
                // Splitting netflow_g1_2018-02-17 on underscores gives [netflow, g1, 2018-02-17],
                // so parts[1] is the grain and parts[2] is the date; a name with fewer parts
                // throws, and the generic catch logs it.
                String[] parts = index.split("_");
                String grain = parts[1];
                String date = parts[2];

                if (grain.equals("g1")) {
                    indicesG1.add(date);
                } else if (grain.equals("g2")){
                    indicesG2.add(date);
                } else {
                    // Every grain other than g1 or g2 goes into the g3 list.
                    indicesG3.add(date);
                }
            }

            // Dates per each grain are ready
            // execute queries for updating groups and units tables
            updateMigrationStructuresWithOverlaps(indicesG1, "g1");
            // Each grain runs in its own connection and transaction; an SQLException from one
            // skips the remaining grains and is logged by the generic catch, not rethrown.
            updateMigrationStructuresWithOverlaps(indicesG2, "g2");
            updateMigrationStructuresWithOverlaps(indicesG3, "g3");

        } catch (ElasticsearchException e){
            // If index was not found -> status not found comes back and is ignored
            if (e.status() != RestStatus.NOT_FOUND){
                // NOT_FOUND, returned when no index matches, is ignored; other Elasticsearch
                // statuses reach the caller.
                throw e;
            }
        } catch (Exception e) {
            log.error("Could not make comparison between elasticsearch and postgres : {}", LoggingUtil.getStackTraceAsString(e));
        }
    }

    /**
     * Separate method for updating migration groups and units tables for the given dates
     * of a specific grain.
     */
    private static void updateMigrationStructuresWithOverlaps(List<String> list, String grain) throws Exception {

        Connection conn = null;
        PreparedStatement updateStatementGroup = null;
        PreparedStatement updateStatementUnit = null;

        try {
            conn = DataBaseBroker.getInstance().connect();
            // Both statements share one connection and take the grain as parameter 1 and the date
            // as parameter 2.
            updateStatementGroup = conn.prepareStatement(QueryStrings.updateMigrationGroupsWithOverlapsQuery());
            updateStatementUnit = conn.prepareStatement(QueryStrings.updateMigrationUnitsWithOverlapsQuery());

            Iterator<String> it = list.iterator();

            while(it.hasNext()) {

                String date = it.next();

                // Update groups table where overlapping occurs
                updateStatementGroup.setString(1, grain);
                updateStatementGroup.setString(2, date);

                // Update units table where overlapping occurs
                updateStatementUnit.setString(1, grain);
                updateStatementUnit.setString(2, date);

                // One batch entry per date in each statement, so updateCount has exactly one entry
                // per date; an empty list executes empty batches.
                updateStatementGroup.addBatch();
                updateStatementUnit.addBatch();
            }

            int[] updateCount = updateStatementGroup.executeBatch();
            updateStatementUnit.executeBatch();

            // The group and unit updates are committed together, after both batches have run.
            DataBaseBroker.getInstance().commit();

            // Loop through the update batch to see how many rows were changed
            // if update count > 0 -> means that overlapping has occurred and exists
            int overlappingCounter = 0;

            // Only group update counts are examined: counts [1, 0, 2] for three dates give 2
            // overlapping dates.
            for (int i = 0; i < updateCount.length; i++) {
                if (updateCount[i] > 0) {
                    overlappingCounter++;
                }
            }

            if (overlappingCounter > 0) {
                log.debug("Found {} overlapping date(s) for {}", overlappingCounter, grain);
            }

        } catch (SQLException e) {
            log.error("Could not update groups and units tables : {}", LoggingUtil.getStackTraceAsString(e));
            // No rollback is requested here; the exception goes to checkIfDatabasesOverlap, which
            // logs it.
            throw e;
        } finally {
            try { updateStatementGroup.close(); } catch (Exception e) { }
            DataBaseBroker.getInstance().disconnect();
        }
    }

    /**
     * Throw exception if disk space available is lower than 20%.
     */
    public static void checkIfDiskSizeIsAcceptable() throws Exception {

        try {
            // The low-level client is used so that the raw _nodes/stats/fs body can be parsed as
            // JSON.
            Response response = Global.getClient().getLowLevelClient()
                    .performRequest( new Request("GET", "_nodes/stats/fs") );

            InputStream respStream = response.getEntity().getContent();

            String result = new BufferedReader(
                    new InputStreamReader(respStream))
                    .lines().collect(Collectors.joining("\n"));

            JSONObject jsonResponse = new JSONObject(result);

            long totalInBytes = 0;
            long availableInBytes = 0;
            String dataMount = null;

            // Get dynamic key for accessing the first node attributes
            JSONObject nodes = jsonResponse.getJSONObject("nodes");
            Iterator<String> nodeKeys = nodes.keys();
            // Only the first key the nodes object yields is read, so on a multi-node cluster the
            // figures of one node decide the check.
            String nodeId = nodeKeys.next();

            JSONObject node = nodes.getJSONObject(nodeId);

            // After getting value for node key get fs -> get total (available_in_bytes, total_in_bytes)
            // and get data -> first entry -> mount
            availableInBytes = node.getJSONObject("fs").getJSONObject("total").getLong("available_in_bytes");
            totalInBytes = node.getJSONObject("fs").getJSONObject("total").getLong("total_in_bytes");
            // The mount of the first data path is used only in the error message.
            dataMount = node.getJSONObject("fs").getJSONArray("data").getJSONObject(0).getString("mount");

            // Multiplying by 1.0 forces floating division: 30 of 200 units available gives 15.0.
            double availablePercentage = (1.0 * availableInBytes / totalInBytes) * 100;

            if (availablePercentage < Global.DISK_THRESHOLD_PERCENTAGE) {
                // Megabytes come from integer division by 1048576, truncated; for example,
                // 1610612736 bytes shows as 1536MB.
                String errorMessage = String.format("Available disk space on [%s] is lower than %.0f%% (%dMB available)",
                        dataMount,
                        Global.DISK_THRESHOLD_PERCENTAGE,
                        availableInBytes / (1024 * 1024));

                throw new LowDiskSpaceException(errorMessage);
            }

        } catch (LowDiskSpaceException e) {
            throw e;
        }catch (Exception e) {
            log.error("Could not read stats for elasticsearch nodes : {}", LoggingUtil.getStackTraceAsString(e));
            // Failures to read or parse the stats are logged and then rethrown, so the caller
            // stops in either case.
            throw e;
        }
    }
}
