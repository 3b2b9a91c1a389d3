/*
 * Defines what MigrationGroup needs for one grain and date: a starting row total, an index refresh
 * after its units, and an Elasticsearch document count to compare against that total.
 */
package migration;

import java.sql.Date;
import java.sql.SQLException;

import org.elasticsearch.client.RestHighLevelClient;

import shared.Status;

public interface MigrationGroupManager {

	public String getGrain();
	public Date getDate();
	public Status getStatus();
	public void updateStatus(Status status) throws SQLException;
	public boolean isEverythingMigrated(long rowsCountFromPostgres) throws Exception;
	public long countDocuments() throws Exception;
	public void refreshIndex() throws Exception;
	public long getPreviouslyAddedDocuments() throws SQLException;
	public RestHighLevelClient getClient();
}
