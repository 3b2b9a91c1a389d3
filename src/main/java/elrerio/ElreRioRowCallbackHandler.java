/*
 * Turns one Postgres result set into Elasticsearch documents. processRow maps each row to a field
 * map, and the manager adds further fields. The rows are packed into bulk requests of
 * elasticPageSize documents, and sendBulkRequest sends each bulk with up to three attempts. Failed
 * items are matched back to their row ids by position and reported to the manager. The error count
 * and the count of full bulks are static, so they add up across every handler instance.
 */
package elrerio;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import migration.MigrationUnitManager;

import org.elasticsearch.action.bulk.BulkItemResponse;
import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shared.util.DateUtil;
import shared.util.LoggingUtil;
import shared.util.QueryUtil;

public class ElreRioRowCallbackHandler {
	private static final Logger log = LoggerFactory.getLogger("file");
	private static int transferredPages = 0;
	private static int errors = 0;

	private final int page;
	private final long totalPages;
	private final int elasticPageSize;

	private MigrationUnitManager manager;
	private RestHighLevelClient client;

	private BulkRequest bulkRequest;
	private boolean foundRows;
	private long documentsInBulk;
	/**
	 * Row ids of the current bulk, in the order their documents were added, so item n of a bulk
	 * response maps to ids.get(n).
	 */
	private ArrayList<Long> ids;

	private long transferredRows;

	public ElreRioRowCallbackHandler(MigrationUnitManager manager, int page, long totalPages) {
		this.manager = manager;
		this.client = manager.getClient();
		this.page = page;
		this.totalPages = totalPages;
		this.elasticPageSize = manager.getElasticPageSize();
		this.ids = new ArrayList<>();
	}

	public void processRow(ResultSet rs) throws SQLException, IOException {

		long startTime = manager.startTimePageMigration();
		int currentSubPage = 1;

		documentsInBulk = 0;
		// An empty result set sets foundRows to false, and areAllRowsFound passes that on.
		boolean hasRows = rs.next();
		if (!hasRows) {
			foundRows = false;
			log.debug("No more rows available for ({},{},{},{})", manager.getGrain(),
					DateUtil.getDateAsString(manager.getDate()), manager.getNodeType(), manager.getView());
			return;
		}
		foundRows = true;

		// elasticPageSize must be above zero, because every remainder check divides by it.
		do {
			// A zero remainder starts a new bulk. With size 500, a 1203-row set sends bulks of 500,
			// 500 and 203.
			if (documentsInBulk % elasticPageSize == 0) {
				bulkRequest = new BulkRequest();
				startTime = manager.startTimePageMigration();
			}

			HashMap<String, Object> row = new HashMap<String, Object>();
			extractDataFromResultSet(rs, row);

			// The id column is read here for error reporting, although extractDataFromResultSet
			// leaves it out of the document.
			ids.add(rs.getLong("id"));

			manager.putGrainField(row);
			manager.putIndexTagField(row);
			manager.putTenantId(row);

			// No document id is set, so Elasticsearch generates one for each row.
			IndexRequest indexRequest = new IndexRequest(manager.getIndexName()).source(row);
			bulkRequest.add(indexRequest);
			// This counts every row added to a bulk, including rows whose indexing later fails.
			transferredRows++;
			documentsInBulk++;

			if (documentsInBulk % elasticPageSize == 0) {
				// sendBulkRequest resets documentsInBulk to 0, which makes the next row open a new
				// bulk.
				sendBulkRequest();

				transferredPages++;
				ids.clear();

				long endTime = manager.endTimePageMigration();
				logPageExecution(currentSubPage, (endTime - startTime) / 1000.0);
				currentSubPage++;
			}

		} while (rs.next());
		// This sends the leftover partial bulk. If the row count is an exact multiple, for example
		// 1000 rows with size 500, documentsInBulk is already 0 and nothing more is sent.
		if (documentsInBulk % elasticPageSize > 0 && bulkRequest != null && bulkRequest.numberOfActions() > 0) {
			sendBulkRequest();

			long endTime = manager.endTimePageMigration();
			logPageExecution(currentSubPage, (endTime - startTime) / 1000.0);
		}
	}

	private void sendBulkRequest() {
		// The same bulk is resent on each IOException or InterruptedException; the third failure
		// throws a RuntimeException that has no message.
		int count = 0, maxTries = 3;
		do {
			try {
				BulkResponse bulkResponse = client.bulk(bulkRequest, RequestOptions.DEFAULT);

				int pos = 0;
				for (BulkItemResponse bulkItemResponse : bulkResponse) {
					// Failed items are counted and reported but are not retried; only
					// whole-request exceptions lead to a resend.
					if (bulkItemResponse.isFailed()) {

						long id = ids.get(pos);
						BulkItemResponse.Failure failure = bulkItemResponse.getFailure();
						errors++;

						manager.reportErrorOnDocument(id, failure.getMessage());

						log.error("Error while indexing document with id {} : {}", id, failure.getMessage());
					}
					pos++;
				}

				documentsInBulk = 0;

				// The configured pause runs after each successful bulk and is skipped when it is 0
				// or less.
				if (manager.getSleepTimeAfterElasticPage() > 0) {
					Thread.sleep(manager.getSleepTimeAfterElasticPage());
				}

				return;
			} catch (IOException e) {
				log.info("Errors while indexing documents : {}", LoggingUtil.getStackTraceAsString(e));
				if (++count == maxTries) {
					throw new RuntimeException();
				}
			} catch (InterruptedException e) {
				log.error("Migration has been interrupted : {}", LoggingUtil.getStackTraceAsString(e));
				if (++count == maxTries) {
					throw new RuntimeException();
				}
			}
		} while (true);
	}

	private void logPageExecution(int currentSubPage, double time) {
		// The number shown is page plus sub-page: for page 10, sub-page 2 prints 12/totalPages.
		log.debug("Execution time for page {}/{} in table : {} is {} seconds", page + currentSubPage, totalPages,
				QueryUtil.getTableName(manager), time);
	}

	private void extractDataFromResultSet(ResultSet rs, HashMap<String, Object> row) throws SQLException {
		ResultSetMetaData metaData = rs.getMetaData();
		for (int i = 1; i <= metaData.getColumnCount(); i++) {
			// id and time are left out, and so are null values, so a null column gives no key in
			// the document.
			if (!metaData.getColumnName(i).equals("id") && !metaData.getColumnName(i).equals("time")) {
				if (rs.getObject(metaData.getColumnName(i)) != null) {
					Object value = QueryUtil.getObjectFromResultSet(rs, metaData.getColumnType(i), i,
							manager.getGrain());
					// The column time1 is stored under the key time. Columns id, time, time1 and
					// bytes give a map with keys time (from time1) and bytes.
					String columnName = metaData.getColumnName(i).equals("time1") ? "time"
							: metaData.getColumnName(i);
					row.put(columnName, value);
				}
			}
		}
	}

	/**
	 * The count is static and summed over all handlers since the last resetErrorsCount.
	 */
	public static int getErrorCount() {
		return errors;
	}

	public static void resetErrorsCount() {
		errors = 0;
	}

	/**
	 * True when the latest processRow call found at least one row.
	 */
	public boolean areAllRowsFound() {
		return foundRows;
	}

	public long getTransferredRows() {
		return transferredRows;
	}
}
