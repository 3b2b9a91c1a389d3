/*
 * Manages one migration unit, picked out by grain, date, node type and view, which the setters
 * must fill before any query method runs. On the PostgreSQL side it reads the unit's stored
 * row_count once and caches it, derives page counts from it, builds paged SELECTs over a one-day
 * time window, and writes the unit's status back. On the Elasticsearch side every document of the
 * unit carries an index_tag built from node type and view, which is the key for counting and for
 * deleting the unit's documents. isEverythingMigrated ties both sides together by comparing the
 * row count with the document count.
 */
package migration;

import java.io.IOException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;

import org.elasticsearch.ElasticsearchStatusException;
import org.elasticsearch.action.bulk.BulkItemResponse;
import org.elasticsearch.action.search.ShardSearchFailure;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.core.CountRequest;
import org.elasticsearch.client.core.CountResponse;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.TermQueryBuilder;
import org.elasticsearch.index.reindex.BulkByScrollResponse;
import org.elasticsearch.index.reindex.DeleteByQueryRequest;
import org.elasticsearch.rest.RestStatus;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shared.DataBaseBroker;
import shared.Global;
import shared.NodeType;
import shared.ShouldRemoveIndexException;
import shared.Status;
import shared.View;
import shared.util.DateUtil;
import shared.util.LoggingUtil;
import shared.util.QueryUtil;

public class MigrationUnitManagerImpl implements MigrationUnitManager {

	/**
	 * Selectors for getTimeField: SELECT yields an expression over the time column, WHERE yields
	 * one over a quoted date literal.
	 */
	private static final int TIME_FIELD_SELECT = 1;
	private static final int TIME_FIELD_WHERE = 2;
	
	private static final Logger log = LoggerFactory.getLogger("file");
	
	private static final String POSTGRES_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Renders a LocalDateTime as text that PostgreSQL can read, e.g. midnight plus five minutes
	 * becomes "... 00:05:00".
	 */
	private static DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern(POSTGRES_DATE_FORMAT);
	
	private NodeType nodeType;
	private View view;
	private String grain;
	private Date date;
	private String tableName;
	private String indexName;
	private int elasticPageSize;
	private int postgresPageSize;
	
	/**
	 * -1 means not loaded yet; once getTotalRowsFromPostgres stores a value of zero or more, it is
	 * reused by the page counts and isEverythingMigrated for the life of this instance.
	 */
	private long totalRowsInPostgres = -1;
	
	/**
	 * Written only by the start/end timing methods below; nothing in this class reads them back.
	 */
	private long startTimePage;
	private long endTimePage;
	private long startTimeUnit;
	private long endTimeUnit;
	
	@Override
	public NodeType getNodeType() {
		return nodeType;
	}

	@Override
	public View getView() {
		return view;
	}

	@Override
	public String getGrain() {
		return grain;
	}

	@Override
	public Date getDate() {
		return date;
	}

	@Override
	public String getTableName() {
		return tableName;
	}

	@Override
	public String getIndexName() {
		return indexName;
	}

	@Override
	public int getElasticPageSize() {
		return elasticPageSize;
	}

	@Override
	public int getPostgresPageSize() {
		return postgresPageSize;
	}

	@Override
	public long getTotalRowsFromPostgres() throws Exception {
		
		// Cached value wins, so the database is queried at most once per instance unless the query
		// fails.
		if (totalRowsInPostgres > -1)
			return totalRowsInPostgres;
		
		// Reads the unit's row count from the migration units table, skipping rows whose row_count
		// is null; only the first returned row is read.
		StringBuilder query = new StringBuilder("SELECT row_count FROM ").append(QueryUtil.getMigrationUnitsTableName()).append(" ");
		
		addWhereCondition(query);
		
		query.append(" AND row_count IS NOT NULL");
		
		Connection conn = null;
		Statement statement = null;
		
		long rows = 0;
		
		try {
			conn = DataBaseBroker.getInstance().connect();
			
			statement = conn.createStatement();
			ResultSet rs = statement.executeQuery(query.toString());
			rs.next();
			
			rows = rs.getLong("row_count");
			totalRowsInPostgres = rows;
			
		}catch(SQLException e) {
			// Logged and rethrown; the finally block still closes the statement and disconnects
			// the broker either way.
			log.error("Could not get total rows for given (grain, date, nodeType, view)");
			throw e;
		}finally {
			try {
				if(statement != null) {statement.close();}
			}catch(Exception e) {}
			
			DataBaseBroker.getInstance().disconnect();
		}
		
		return rows;
	}

	@Override
	public long getTotalPagesPostgres() throws Exception {
		long rows = getTotalRowsFromPostgres();
		
		// Ceiling division: 2500 rows with a page size of 1000 give 2 full pages plus 1 for the
		// remaining 500, so 3; 0 rows give 0 pages. A page size of 0 throws ArithmeticException.
		long totalPages = rows / postgresPageSize;
		
		if(rows % postgresPageSize > 0)
			totalPages += 1;		
		
		return totalPages;
	}

	@Override
	public long getTotalPagesElastic() throws Exception {
		long rows = getTotalRowsFromPostgres();
		
		// Same ceiling division, but with the Elasticsearch page size; the row total still comes
		// from PostgreSQL.
		long totalPages = rows / elasticPageSize;
		
		if(rows % elasticPageSize > 0)
			totalPages += 1;		
		
		return totalPages;
	}
	
	@Override
	public String createQueryWithOffset(int page) {
		
		// time1 holds the time column converted to UTC, and for grains other than g2 and g3 also
		// moved back five minutes.
		String timeField = getTimeField(TIME_FIELD_SELECT, null);
		
	    // The derived table s exposes every source column plus time1, so the WHERE added next
	    // filters on s.time.
	    StringBuilder query = new StringBuilder("SELECT * FROM (SELECT *, ").append(timeField).append(" AS time1 FROM ").append(QueryUtil.getTableName(this)).append(" ");
		
		query.append(") s");
		
		appendWhereClauseForPostgres(query, grain);
		
		// Pages are cut from rows ordered by id, so LIMIT and OFFSET see the same order each time.
		query.append("ORDER BY id ");
		
		// appendWhereClauseForPostgres ends with a space, so ORDER BY and LIMIT join the clause
		// cleanly.
		query.append("LIMIT ").append(postgresPageSize).append(" ");
		
		// Page 0 omits OFFSET; page 3 with a page size of 1000 skips 3000 rows.
		if(page > 0) {
			query.append("OFFSET ").append(page * postgresPageSize);
		}
		
		return query.toString();
	}
	
	@Override
	public long getSleepTimeAfterPostgresPage() {
		return Global.getSleepTimeAfterPostgresPage();
	}
	
	@Override
	public long getSleepTimeAfterElasticPage() {
		return Global.ELASTIC_AFTER_PAGE_SLEEP_TIME;
	}
	
	@Override
	public Status getStatusForMigrationUnit() throws Exception {
		// Returns UNIT_IDLE without any database lookup.
		return Status.UNIT_IDLE;
	}
	
	@Override
	public void updateStatus(Status status) throws Exception {
		Connection conn = null;
		Statement statement = null;
		
		try {
			conn = DataBaseBroker.getInstance().connect();
			
			statement = conn.createStatement();
			
		    StringBuilder query = new StringBuilder("UPDATE ").append(QueryUtil.getMigrationUnitsTableName()).append(" ");
			
			query.append("SET status = '").append(status.getStatusCode()).append("' ");
			
			addWhereCondition(query);
			
			statement.executeUpdate(query.toString());
			// Zero or several matched rows only log a warning; the update is still committed.
			int updateCount = statement.getUpdateCount();
			
			if(updateCount != 1)
				log.warn("Status code has not been changed for ({}, {}, {}, {})", grain, nodeType.getNodeTypeForPostgres(), 
																				  view.getViewForPostgres(),
																				  DateUtil.getDateAsString(date));
			
			DataBaseBroker.getInstance().commit();
			
		}catch(SQLException e) {
			log.error("Could not update status for ({}, {}, {}, {})", grain, nodeType.getNodeTypeForPostgres(), 
					  							  			 		  view.getViewForPostgres(),
					  							  			 		  DateUtil.getDateAsString(date));
			throw e;
		}finally {
			try {
				if(statement != null) {statement.close();}
			}catch(Exception e) {}
			
			DataBaseBroker.getInstance().disconnect();
		}
	}
	
	private void appendWhereClauseForPostgres(StringBuilder builder, String grain) {
		
		// Separates the clause from the closing ") s" of the derived table.
		builder.append(" ");
		
		// Dates come from DateUtil.getDateFromString, whose getYear() - 1900 is the calendar year, and
		// months count from 0, hence the +1; the time of day is dropped and the window starts at
		// local midnight.
		LocalDateTime currentDate = LocalDateTime.of(date.getYear() - 1900, date.getMonth() + 1, date.getDate(), 0 , 0);
		
		// For g1 the window runs from 00:05 to 00:05 of the next day; g2 and g3 run from midnight
		// to midnight.
		if(grain.equals("g1")) {
			currentDate = currentDate.plusMinutes(5);
		}
		
		String formattedCurrentDate = currentDate.format(timeFormatter);
		String timeFieldFrom = getTimeField(TIME_FIELD_WHERE, formattedCurrentDate);
		
		// Added after the g1 shift, so the window is always exactly one day long.
		LocalDateTime tomorrowDate = currentDate.plusDays(1);
		String formattedTomorrowDate = tomorrowDate.format(timeFormatter);
		String timeFieldTo = getTimeField(TIME_FIELD_WHERE, formattedTomorrowDate);
		
		// Half-open range: a row stamped exactly at the end bound falls outside this unit's
		// window.
		builder.append("WHERE time >= (").append(timeFieldFrom).append(") and time < (").append(timeFieldTo).append(")");
		builder.append(" ");
		
	}

	@Override
	public void reportErrorOnDocument(Long id, String reason) {
		
	}

	@Override
	public void updateCountForInsertedDocuments(int newlyInserted) {
		
	}

	@Override
	public RestHighLevelClient getClient() {
		return Global.getClient();
	}

	@Override
	public void putGrainField(HashMap<String, Object> row) {
		// Any grain other than g1, g2 or g3 leaves the row without a grain key.
		if(grain.equals("g1")) {
			row.put("grain", 300);
		}else if(grain.equals("g2")) {
			row.put("grain", 1800);
		}else if(grain.equals("g3")){
			row.put("grain", 10800);
		}
	}

	@Override
	public void putIndexTagField(HashMap<String, Object> row) {
		// Same tag that countDocumentsForUnit and removeAllDocumentsForUnit search on, so it is
		// what lets a unit's documents be found again.
		row.put("index_tag", getIndexTag());
	}
	
	@Override
	public void putTenantId(HashMap<String, Object> row) {
		row.put("tenant_id", 1);
	}

	@Override
	public void removeAllDocumentsForUnit() throws Exception {
		
		// Above 100000 documents nothing is deleted and the caller is told to remove the whole
		// index; with none, no request is sent.
		long documents = countDocumentsForUnit();
		
		if(documents>100000) {
			throw new ShouldRemoveIndexException();
		}
		
		if(documents == 0)
			return;
		
		TermQueryBuilder termQueryBuilder = QueryBuilders.termQuery("index_tag", getIndexTag());
		
		DeleteByQueryRequest request = new DeleteByQueryRequest(getIndexName());
		request.setQuery(termQueryBuilder);
		// Refreshes the index after deleting, so a later count no longer sees the removed
		// documents.
		request.setRefresh(true);
		
		log.debug("Deleting previously added documents...");
		
		try {
			long startTime = System.currentTimeMillis();
			BulkByScrollResponse bulkResponse = getClient().deleteByQuery(request, RequestOptions.DEFAULT);
			long endTime = System.currentTimeMillis();
			
			List<BulkItemResponse.Failure> bulkFailures = bulkResponse.getBulkFailures();
			// Per-document failures leave documents of the unit behind, so after logging them the
			// whole index is handed back for removal, as above 100000 documents.
			if(bulkFailures.size() > 0) {
				for(BulkItemResponse.Failure failure : bulkFailures) {
					log.error("Delete by query returned an error : {}", failure.getMessage());
				}
				throw new ShouldRemoveIndexException();
			}
			
			if(bulkResponse.getDeleted() > 0) {
				log.debug("Prepared unit in elastic index ({} documents deleted), took {}", LoggingUtil.getNumberInHumanReadableFormat(bulkResponse.getDeleted()), LoggingUtil.getTimeDurationInHumanReadableFormat((endTime - startTime)));
			}
		}catch(ElasticsearchStatusException e) {
			// A missing index (404) counts as nothing to delete; any other status is rethrown.
			if(e.status() != RestStatus.NOT_FOUND) {
				throw e;
			}
		}catch(IOException e) {
			log.error("Could not remove all documents for specific unit : {}", LoggingUtil.getStackTraceAsString(e));
			throw e;
		}
	}

	@Override
	public long countDocumentsForUnit() throws Exception {
		
		// Counts documents in the unit's index whose index_tag term equals this unit's tag.
		CountRequest countRequest = new CountRequest(indexName);
		
		SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
		TermQueryBuilder termQueryBuilder = QueryBuilders.termQuery("index_tag", getIndexTag());
		
		searchSourceBuilder.query(termQueryBuilder);
		
		countRequest.source(searchSourceBuilder);
		
		try {
			CountResponse countResponse = getClient().count(countRequest, RequestOptions.DEFAULT);
			
			
			// Shard failures are only logged; the count from the response is still returned as is.
			ShardSearchFailure shardSearchFailures[] = countResponse.getShardStats().getShardFailures();
			
			for(int i = 0; i < shardSearchFailures.length; i++) {
				log.error("Shard has failed. Reason : {}", LoggingUtil.getStackTraceAsString(shardSearchFailures[i].getCause()));
			}
			
			return countResponse.getCount();
			
		}catch(ElasticsearchStatusException e) {
			// A missing index is treated as holding zero documents for the unit.
			if(e.status() == RestStatus.NOT_FOUND)
				return 0;
			
			throw e;
		}catch(IOException e) {
			log.error("Could not count documents for ({},{},{},{})", grain, nodeType.getNodeTypeForPostgres(), 
					  							  			 		 view.getViewForPostgres(),
					  							  			 		 DateUtil.getDateAsString(date));
			throw e;
		}
	}
	
	@Override
	public boolean isEverythingMigrated() throws Exception {
		
		// Each branch sends two count requests, one for the log line and one for the comparison;
		// the result is true only when they match the PostgreSQL row total.
		if(totalRowsInPostgres != -1) {
			log.info("{},{}", totalRowsInPostgres, countDocumentsForUnit());
			
			if(totalRowsInPostgres == countDocumentsForUnit())
				return true;
			
			return false;
		}
		
		// The first call here loads and caches the row total, so the next call reads it from the
		// cache.
		log.info("{},{}", getTotalRowsFromPostgres(), countDocumentsForUnit());
		
		if(getTotalRowsFromPostgres() == countDocumentsForUnit()) 
			return true;
		
		return false;
	}
	
	@Override
	public long startTimePageMigration() {
		// Each timing method stores the current millisecond time and returns that same value.
		startTimePage = System.currentTimeMillis();
		
		return startTimePage;
	}
	
	@Override
	public long endTimePageMigration() {
		endTimePage = System.currentTimeMillis();
		
		return endTimePage;
	}
	
	@Override
	public long startTimeMigration() {
		startTimeUnit = System.currentTimeMillis();
		
		return startTimeUnit;
	}
	
	@Override
	public long endTimeMigration() {
		endTimeUnit = System.currentTimeMillis();
		
		return endTimeUnit;
	}
	
	/**
	 * Setters do no validation; a null node type, view, grain or date fails later when queries or
	 * tags are built.
	 */
	public void setNodeType(NodeType nodeType) {
		this.nodeType = nodeType;
	}

	public void setView(View view) {
		this.view = view;
	}

	public void setGrain(String grain) {
		this.grain = grain;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}

	public void setElasticPageSize(int elasticPageSize) {
		this.elasticPageSize = elasticPageSize;
	}

	public void setPostgresPageSize(int postgresPageSize) {
		this.postgresPageSize = postgresPageSize;
	}
	
	/**
	 * Selects the unit's row by date without dashes, the Elastic forms of node type and view, and
	 * the grain, each wrapped in single quotes; log messages use the Postgres forms instead.
	 */
	private StringBuilder addWhereCondition(StringBuilder query) {
		query.append("WHERE date = '").append(DateUtil.getDateAsStringWithoutDashes(date)).append("' ");
		query.append("AND node_type  = '").append(nodeType.getNodeTypeForElastic()).append("' ");
		query.append("AND view  = '").append(view.getViewForElastic()).append("' ");
		query.append("AND grain = '").append(grain).append("'");
		
		return query;
	}
	
	private String getIndexTag() {
		// Tag is the Elastic node type name, an underscore, then the Elastic view name, e.g. "a"
		// and "b" give "a_b".
		return new StringBuilder(NodeType.getNodeTypeForElastic(nodeType)).append("_").append(View.getViewForElastic(view)).toString();
	}
	
	// Builds the SQL expression converting local time to UTC, either for the selected column or for a literal bound
	private String getTimeField(int type, String stringDate) {
		
		String timeField = null;
		
		// Only SELECT expressions for grains other than g2 and g3 subtract five minutes; a WHERE
		// literal gets the same conversion for every grain, since the g1 shift is already applied
		// to the date itself.
		if(type == TIME_FIELD_SELECT) {
			if(grain.equals("g2") || grain.equals("g3")) {
				timeField = new StringBuilder("time AT TIME ZONE '").append(Global.getLocalTimeZone()).append("' AT TIME ZONE 'UTC'").toString();
			}else {
				timeField = new StringBuilder("time AT TIME ZONE '").append(Global.getLocalTimeZone()).append("' AT TIME ZONE 'UTC' - INTERVAL '5 minutes'").toString();
			}
		}else{
			if(grain.equals("g2") || grain.equals("g3")) {
				timeField = new StringBuilder("'").append(stringDate).append("' AT TIME ZONE '").append(Global.getLocalTimeZone()).append("' AT TIME ZONE 'UTC'").toString();
			}else {
				timeField = new StringBuilder("'").append(stringDate).append("' AT TIME ZONE '").append(Global.getLocalTimeZone()).append("' AT TIME ZONE 'UTC'").toString();
			}
		}
		
		return timeField;
	}

}
