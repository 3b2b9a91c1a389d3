package migration;

import java.io.IOException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.elasticsearch.action.admin.indices.refresh.RefreshRequest;
import org.elasticsearch.action.search.ShardSearchFailure;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.core.CountRequest;
import org.elasticsearch.client.core.CountResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shared.DataBaseBroker;
import shared.Global;
import shared.QueryStrings;
import shared.Status;
import shared.util.DateUtil;
import shared.util.IndexUtil;
import shared.util.LoggingUtil;

/**
 * Implementation of the interface {@link MigrationGroupManager}
 *
 */
public class MigrationGroupManagerImpl implements MigrationGroupManager {

	private static final Logger log = LoggerFactory.getLogger("file");
	
	private String grain;
	private Date date;
	private Status status;
	private long documentCount;
	
	public MigrationGroupManagerImpl(String grain, Date date, Status status) {
		this.grain = grain;
		this.date = date;
		this.status = status;
		// -1 means not counted yet; after the first successful count the value is cached for the
		// lifetime of this instance.
		this.documentCount = -1;
	}
	/**
	 * Get the current grain
	 * @return the current grain being migrated
	 */
	@Override
	public String getGrain() {
		return this.grain;
	}
	/**
	 * Get the current date
	 * @return the current date being migrated
	 */
	@Override
	public Date getDate() {
		return this.date;
	}
	/**
	 * Get the current status
	 * @return the current status
	 */
	@Override
	public Status getStatus() {
		return this.status;
	}
	
	/**************************** Migration Group manager interface implementation ******************************/
	/**
	 * Update the migration group current status to the database
	 * 
	 * @param status is the new status
	 * @throws SQLException
	 */
	@Override
	public void updateStatus(Status status) throws SQLException {
		PreparedStatement statement = null;
		try {
			Connection conn = DataBaseBroker.getInstance().connect();
			statement = conn.prepareStatement(QueryStrings.getUpdateStatusForMigrationGroupQuery());
			// Parameter order must match the query placeholders: status code, grain, date.
			statement.setString(1, String.valueOf(status.getStatusCode()));
			statement.setString(2, this.grain);
			// Uses a different date format from getPreviouslyAddedDocuments; each must match the
			// column it is compared with.
			statement.setString(3, DateUtil.getDateAsString(this.date, false));
			statement.executeUpdate();
			DataBaseBroker.getInstance().commit();
		}
		finally {
			if (statement != null) statement.close();
			DataBaseBroker.getInstance().disconnect();
		}
	}
	/**
	 * Checks the completion of the task 
	 * 
	 * @param rows is the number of rows expected
	 * @return true if the actual rows are equal to the expected ones, and false if not
	 * @throws Exception if {@link #countDocuments()} fails
	 */
	@Override
	public boolean isEverythingMigrated(long rows) throws Exception {
		// Fetches and caches the count; a failure propagates to the caller.
		if(this.documentCount == -1) {
			this.countDocuments();
		}
		// The match must be exact; more documents than rows also returns false.
		if(this.documentCount == rows) {
			return true;
		}
		
		return false;
	}
	/**
	 * Count ElasticSearch documents in the current index
	 * @return the number of actual documents in ElasticSearch for the current index
	 * @throws Exception if it fails with I/O related reason
	 */
	@Override
	public long countDocuments() throws Exception {
		// The cached value is returned even if the index has changed since the first call.
		if(this.documentCount > -1) {
			return this.documentCount;
		}
		
		try {
			CountRequest countRequest = new CountRequest(IndexUtil.getIndexName(this.grain, this.date));
			CountResponse countResponse = this.getClient().count(countRequest, RequestOptions.DEFAULT);
			// Shard failures are only logged, so the count used below may cover only part of the
			// shards.
			ShardSearchFailure[] failures = countResponse.getShardStats().getShardFailures();
			for(int i=0; i<failures.length; i++) {
				log.error("{}", LoggingUtil.getStackTraceAsString(failures[i].getCause()));
			}
			// Cached only on success; an IOException leaves -1, so the next call tries again.
			this.documentCount = countResponse.getCount();
			return this.documentCount;
		}
		catch(IOException e) {
			log.error("Could not count documents for index '{}'", IndexUtil.getIndexName(this.grain, this.date));
			throw e;
		}
	}
	
	/**
	 * Refresh the index 
	 */
	@Override
	public void refreshIndex() throws Exception {
		
		String indexName = IndexUtil.getIndexName(this.grain, date);
		RefreshRequest request = new RefreshRequest(indexName);
		// Failures are logged and swallowed, so the later count may miss recently written
		// documents.
		try {
			this.getClient().indices().refresh(request, RequestOptions.DEFAULT);
		}
		catch(Exception e) {
			log.error("Could not refresh index '{}' : {}", indexName ,LoggingUtil.getStackTraceAsString(e));
		}
	}
	/**
	 * An instance of ElasticSearch REST high level client 
	 * @return the shared ElasticSearch client
	 */
	@Override
	public RestHighLevelClient getClient() {
		return Global.getClient();
	}
	
	/**
	 * Get the previously added documents for the specified grain and date
	 * 
	 * @return the number of rows 
	 * @throws SQLException if query execution fails on database
	 */
	@Override
	public long getPreviouslyAddedDocuments() throws SQLException {

		PreparedStatement statement = null;

		try {
			Connection conn = DataBaseBroker.getInstance().connect();
			statement = conn.prepareStatement(QueryStrings.getPreviouslyAddedDocuments());
			statement.setString(1, DateUtil.getDateAsStringWithoutDashes(this.date));
			statement.setString(2, this.grain);
			
			ResultSet rs = statement.executeQuery();

			if (!rs.next()) { 
				/*
				 * No result row, so nothing was added previously
				 */
				return 0;
			}
			
			// A SQL NULL sum is read as 0 by getLong.
			long sum_row_count = rs.getLong(1);
			log.info("Found {} previously added documents for ({},{})",LoggingUtil.getNumberInHumanReadableFormat(sum_row_count),this.grain,DateUtil.getDateAsString(this.date));
			return sum_row_count;
		}
		catch (SQLException e) {
			log.error("Could not get previously added documents : {}",LoggingUtil.getStackTraceAsString(e));
			throw e;
		} 
		finally {
			try {
				// statement is null when connect or prepare threw; the empty catch absorbs that as
				// well as any close error.
				statement.close();
			} 
			catch (Exception e) {
			}
			
			// Runs on every path, including the early return of 0.
			DataBaseBroker.getInstance().disconnect();
		}

	}
}
