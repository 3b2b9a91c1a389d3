/*
 * Process-wide static store for configuration and run state. Application.run fills it from Spring
 * properties, and other code reads the values back through its static getters. Besides settings,
 * it holds the shared Elasticsearch client, the row totals, the date being migrated, the operating
 * system, two thread references and a finished flag. Nothing here is synchronized, so the values
 * are plain static fields shared by every thread.
 */
package shared;

import org.elasticsearch.client.RestHighLevelClient;
import org.springframework.jdbc.core.JdbcTemplate;

import tracking.MigrationPreparation;

public class Global {
	public static final long ELASTIC_AFTER_PAGE_SLEEP_TIME = 0;

	public static final int ELASTIC_RECONNECTION_RETRY_TIMES = 5;
	public static final long ELASTIC_RECONNECTION_SLEEP_TIME = 10000;

	public static final boolean IS_TEST = true;
	public static final double DISK_THRESHOLD_PERCENTAGE = 20;

	private static JdbcTemplate jdbcTemplate;

	private static String elasticAddress;
	private static int elasticPort;
	private static String clusterName;
	private static int postgresPageSize;
	private static int elasticPageSize;
	private static int sleepTimeAfterPostgresPage;
	private static RestHighLevelClient client;
	private static boolean isClientConnected;

	private static String postgresUrl;
	private static String postgresUsername;
	private static String postgresPassword;

	private static String localTimeZone;

	/**
	 * Remembers whether numberOfRows has been seeded from MigrationPreparation.getTotalRows yet.
	 */
	private static boolean isInitNumberOfRows = false;
	private static long numberOfRows = 0;
	private static long postgresSumRowCount = 0;

	private static String currentDateBeingMigrated = "";

	private static String operatingSystem;
	
	private static Thread progressBarThread, loadingAnimationThread;
	
	private static Boolean isMigrationFinished = false;

	public static void setElasticProperties(String elasticAddressNew, int elasticPortNew) {
		Global.elasticAddress = elasticAddressNew;
		Global.elasticPort = elasticPortNew;
	}

	public static long getNumberOfRows() {
		return numberOfRows;
	}

	public static long getPostgresSumRowCount() {
		return postgresSumRowCount;
	}

	public static void setPostgresSumRowCount(long postgresSumRowCount) {
		Global.postgresSumRowCount = postgresSumRowCount;
	}

	public static void setNumberOfRows(long numberOfRows) {
		// The first call seeds the total from MigrationPreparation.getTotalRows and then adds the
		// argument; later calls only add. A total of 1000 followed by calls with 50 and 20 gives
		// 1050 and then 1070.
		if (!isInitNumberOfRows) {
			Global.numberOfRows = MigrationPreparation.getTotalRows();
			isInitNumberOfRows = true;
		}
		Global.numberOfRows += numberOfRows;
	}

	public static void resetNumberOfRows() {
		// This goes back to the prepared total but leaves isInitNumberOfRows set, so the next
		// setNumberOfRows adds to that value without seeding it again.
		Global.numberOfRows = MigrationPreparation.getTotalRows();
	}

	public static String getLocalTimeZone() {
		return localTimeZone;
	}

	public static void setLocalTimeZone(String localTimeZone) {
		Global.localTimeZone = localTimeZone;
	}
	
	public static String getElasticAddress() {
		return elasticAddress;
	}

	public static int getElasticPort() {
		return elasticPort;
	}

	public static JdbcTemplate getJdbcTemplate() {
		return jdbcTemplate;
	}

	public static void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		Global.jdbcTemplate = jdbcTemplate;
	}

	public static String getClusterName() {
		return clusterName;
	}

	public static void setClusterName(String clusterName) {
		Global.clusterName = clusterName;
	}

	public static int getPostgresPageSize() {
		return postgresPageSize;
	}

	public static void setPostgresPageSize(int postgresPageSize) {
		Global.postgresPageSize = postgresPageSize;
	}

	public static int getElasticPageSize() {
		return elasticPageSize;
	}

	public static void setElasticPageSize(int elasticPageSize) {
		Global.elasticPageSize = elasticPageSize;
	}

	public static int getSleepTimeAfterPostgresPage() {
		return sleepTimeAfterPostgresPage;
	}

	public static void setSleepTimeAfterPostgresPage(int sleepTimeAfterPostgresPage) {
		Global.sleepTimeAfterPostgresPage = sleepTimeAfterPostgresPage;
	}

	public static RestHighLevelClient getClient() {
		return client;
	}

	public static void setClient(RestHighLevelClient client) {
		// Once setClientConnected has been called, later clients are ignored, and the stored
		// client stays fixed for the rest of the run.
		if (!isClientConnected) {
			Global.client = client;
		}
	}

	public static void setClientConnected() {
		// No method here sets this flag back to false.
		Global.isClientConnected = true;
	}

	public static String getPostgresUrl() {
		return postgresUrl;
	}

	public static void setPostgresUrl(String postgresUrl) {
		Global.postgresUrl = postgresUrl;
	}

	public static String getPostgresUsername() {
		return postgresUsername;
	}

	public static void setPostgresUsername(String postgresUsername) {
		Global.postgresUsername = postgresUsername;
	}

	public static String getPostgresPassword() {
		return postgresPassword;
	}

	public static void setPostgresPassword(String postgresPassword) {
		Global.postgresPassword = postgresPassword;
	}

	public static String getCurrentDateBeingMigrated() {
		return currentDateBeingMigrated;
	}

	public static void setCurrentDateBeingMigrated(String currentDateBeingMigrated) {
		Global.currentDateBeingMigrated = currentDateBeingMigrated;
	}

	public static String getOperatingSystem() {
		return operatingSystem;
	}

	public static void setOperatingSystem(String operatingSystem) {
		Global.operatingSystem = operatingSystem;
	}

	public static Thread getProgressBarThread() {
		return progressBarThread;
	}

	public static void setProgressBarThread(Thread progressBarThread) {
		Global.progressBarThread = progressBarThread;
	}

	public static Thread getLoadingAnimationThread() {
		return loadingAnimationThread;
	}

	public static void setLoadingAnimationThread(Thread loadingAnimationThread) {
		Global.loadingAnimationThread = loadingAnimationThread;
	}

	/**
	 * A boxed Boolean that starts as false; setting it to null is possible and would make unboxing
	 * callers throw.
	 */
	public static Boolean getIsMigrationFinished() {
		return isMigrationFinished;
	}

	public static void setIsMigrationFinished(Boolean isMigrationFinished) {
		Global.isMigrationFinished = isMigrationFinished;
	}
}
