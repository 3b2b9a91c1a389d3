package migration;

import java.sql.Date;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shared.Global;
import shared.NextMigrationUnit;
import shared.Status;
import shared.util.DateUtil;
import shared.util.IndexUtil;

import tracking.MigrationPreparation;
import tracking.MigrationUnitsPreparation;

/**
 * Migration Group
 * 
 * Responsible for executing one migration group. A migration group is a combination of date and grain chosen from the preparation(s).
 * A group contains multiple migration units.
 *
 */
public class MigrationGroup {
	
	private static final Logger log = LoggerFactory.getLogger("file");
	private static final Logger clog = LoggerFactory.getLogger("console");
	
	private MigrationGroupManager manager;
	private boolean foundAllRowsOnUnit;
	
	private long totalTransferredRows;
	private long totalRows;
	private String lastNodeType;
	
	public MigrationGroup(MigrationGroupManager manager) throws SQLException {
		this.manager = manager;
		// Starts from documents already added for this grain and date, so the final comparison
		// against the index count also covers rows migrated before this run.
		this.totalRows = manager.getPreviouslyAddedDocuments();
	}
	
	/**
	 * Takes one by one the next migration unit to process, until there are no units left in the migration group
	 * 
	 * @throws Exception
	 */
	public void executeMigrationGroup() throws Exception {
		log.info("===================================================================================");
		log.info("");
		log.info("Started migration for");
		log.info("\tGRAIN:\t{}",this.manager.getGrain());
		log.info("\tDATE:\t{}",DateUtil.getDateAsString(this.manager.getDate()));
		log.info("");
		log.info("===================================================================================");
		
		Global.setCurrentDateBeingMigrated(DateUtil.getDateAsString(this.manager.getDate()));
		
		int i = 0;
		// Starts true and is ANDed with every unit's result, so a single unit with missing rows
		// makes it false for the whole group.
		this.foundAllRowsOnUnit = true;
		// The next unit is fetched again after each unit finishes, and the loop ends when null is
		// returned.
		NextMigrationUnit nextUnit = MigrationUnitsPreparation.getNextMigrationUnit(this.manager.getGrain(), this.manager.getDate());
		
		while (nextUnit != null) {
			//Checks for disk size, only if the nodeType has changed
			if (hasChangedNodeType(nextUnit)) {
				MigrationPreparation.checkIfDiskSizeIsAcceptable();
			}
			
			if (i > 0) {
				log.info("===================================================================================");
			}
			
			log.info("({},{},{},{})",this.manager.getGrain(),DateUtil.getDateAsString(this.manager.getDate()),nextUnit.getNodeType() , nextUnit.getView());
			
			log.info("===================================================================================");
			
			MigrationUnitManagerImpl migrationUnitManager = new MigrationUnitManagerImpl();
			migrationUnitManager.setDate(nextUnit.getDate());
			migrationUnitManager.setGrain(nextUnit.getGrain());
			migrationUnitManager.setIndexName(IndexUtil.getIndexName(nextUnit.getGrain(), nextUnit.getDate()));
			migrationUnitManager.setNodeType(nextUnit.getNodeType());
			migrationUnitManager.setView(nextUnit.getView());
			migrationUnitManager.setPostgresPageSize(Global.getPostgresPageSize());
			migrationUnitManager.setElasticPageSize(Global.getElasticPageSize());
			
			// Existing documents of this unit are removed before it is migrated again.
			if(nextUnit.shouldDeleteFirst()) {
				migrationUnitManager.removeAllDocumentsForUnit();
			}
			
			MigrationUnit migrationUnit = new MigrationUnit(migrationUnitManager);
			
			// If executeMigrationUnit throws, UNIT_FINISHED is never written and the exception
			// leaves this method.
			migrationUnitManager.updateStatus(Status.UNIT_STARTED);
			migrationUnit.executeMigrationUnit();
			migrationUnitManager.updateStatus(Status.UNIT_FINISHED);
			
			this.totalRows += migrationUnit.getRowsCount();
			this.totalTransferredRows += migrationUnit.getTransferredRows();
			this.foundAllRowsOnUnit &= migrationUnit.areAllRowsFound();
			
			nextUnit = MigrationUnitsPreparation.getNextMigrationUnit(this.manager.getGrain(), this.manager.getDate());
			i++;
		}
		// With no units processed, the index is neither refreshed nor checked.
		if (i > 0) {
			if (this.totalTransferredRows > 0) {
				// Refreshing makes the new documents visible to the count below; it is skipped
				// when nothing was written.
				this.manager.refreshIndex();
			}
			
			if (this.manager.isEverythingMigrated(this.totalRows)) {
				log.info("Successfully finished migration for grain={}, date={} with total rows={}",this.manager.getGrain(),DateUtil.getDateAsString(this.manager.getDate()),this.totalRows);
			}
			else {
				// The error count is expected rows minus indexed documents, e.g. 1000 expected and
				// 990 counted gives 10.
				log.warn("Partially finished migration for grain={}, date={} with total rows={} and error(s)={}",this.manager.getGrain(),DateUtil.getDateAsString(this.manager.getDate()),this.totalRows,this.totalRows-this.manager.countDocuments());
				if(!this.foundAllRowsOnUnit) {
					log.warn("Found lower rows in Postgres than initially counted, this warning should be taken with considerations.");
				}
				
			}
		}
	}
	
	/**
	 * Checks whether the next nodeType is different than the last
	 * @param nextUnit is the migration unit to be processed next
	 * @return true in case the nodeType changed from the previous unit
	 */
	private boolean hasChangedNodeType(NextMigrationUnit nextUnit) {
		// Compares the Elasticsearch node type name, not the NodeType object.
		if (this.lastNodeType == null || !this.lastNodeType.equals(nextUnit.getNodeType().getNodeTypeForElastic())) {
			this.lastNodeType = nextUnit.getNodeType().getNodeTypeForElastic();
			return true;
		}
		return false;
	}
	
	/**
	 * Get the name of the index (grain + date)
	 * 
	 * @return the index name correctly formatted
	 */
	public String getIndexName() {
		return IndexUtil.getIndexName(this.manager.getGrain(), this.manager.getDate());
	}
	
	/**
	 * Marks the total row count as zero
	 */
	public void resetTotalRows() {
		// After this, documents added before this run no longer count toward the expected total.
		this.totalRows = 0;
	}
	
	/**
	 * Get the current grain
	 * @return the current grain being migrated
	 */
	public String getGrain() {
		return this.manager.getGrain();
	}
	
	/**
	 * Get the current date
	 * @return the current date being migrated
	 */
	public Date getDate() {
		return this.manager.getDate();
	}
	
}
