/*
 * Supplies MigrationUnit with one date, grain, node type and view: Postgres row and page counts, a
 * query per page, sleep times between pages and timing marks.
 */
package migration;

import java.sql.Date;
import java.util.HashMap;

import org.elasticsearch.client.RestHighLevelClient;

import shared.NodeType;
import shared.Status;
import shared.View;

public interface MigrationUnitManager {

	public NodeType getNodeType();
	public View getView();
	public String getGrain();
	public Date getDate();
	public String getTableName();
	public String getIndexName();
	public int getElasticPageSize();
	public int getPostgresPageSize();
	/**
	 * MigrationUnit sets areAllRowsFound by comparing transferred rows with this count, and
	 * MigrationGroup adds it to the group total.
	 */
	public long getTotalRowsFromPostgres() throws Exception;
	public long getTotalPagesPostgres() throws Exception;
	public long getTotalPagesElastic() throws Exception;
	/**
	 * Called with pages 0 to getTotalPagesPostgres minus one; with page sizes 10000 and 1000, page
	 * 3 maps to Elasticsearch page 30.
	 */
	public String createQueryWithOffset(int page);
	public long getSleepTimeAfterPostgresPage();
	public long getSleepTimeAfterElasticPage();
	
	public Status getStatusForMigrationUnit() throws Exception;
	public void updateStatus(Status status) throws Exception;
	
	public void reportErrorOnDocument(Long documentId, String errorMessage);
	public void updateCountForInsertedDocuments(int insertedDocuments);
	public RestHighLevelClient getClient();

	public void putGrainField(HashMap<String, Object> newDocument);
	public void putIndexTagField(HashMap<String, Object> newDocument);
	public void putTenantId(HashMap<String, Object> newDocument);
	/**
	 * MigrationGroup calls this only when the next unit is flagged to delete first.
	 */
	public void removeAllDocumentsForUnit() throws Exception;
	public long countDocumentsForUnit() throws Exception;
	
	public boolean isEverythingMigrated() throws Exception;
	public long startTimePageMigration();
	public long endTimePageMigration();
	public long startTimeMigration();
	public long endTimeMigration();
}
