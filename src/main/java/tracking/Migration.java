package tracking;

import java.sql.SQLException;

import migration.MigrationGroup;
import migration.MigrationGroupManagerImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shared.Global;
import shared.NextMigrationGroup;
import shared.ShouldRemoveIndexException;
import shared.Status;
import shared.util.ConsoleProgressBar;
import shared.util.DateUtil;
import shared.util.LoadingAnimationThread;
import shared.util.LoggingUtil;

public class Migration {
    private static final Logger log = LoggerFactory.getLogger("file");
    private static final Logger consoleLog = LoggerFactory.getLogger("console");

    /**
     * Prepares Elasticsearch and the migration structures, then migrates groups one at a time
     * until none is left, and finally clears the migration notice. Any failure other than a
     * retryable index problem propagates out.
     */
    public static void startMigration() throws Exception {
        String os = System.getProperty("os.name");
        Global.setOperatingSystem(os);
        ConsoleProgressBar cpb = new ConsoleProgressBar();
        Thread progressBarThread = new Thread(cpb);
        Global.setProgressBarThread(progressBarThread);

        LoadingAnimationThread loadingAnimation = new LoadingAnimationThread();
        Thread loadingAnimationThread = new Thread(loadingAnimation);
        Global.setLoadingAnimationThread(loadingAnimationThread);
        long startTime = System.currentTimeMillis();

        loadingAnimation.setMessage(" Preparing ElreRio migration...");
        log.info("Migration preparations started");
        MigrationPreparation.connectToElasticSearch();
        MigrationPreparation.notifyElreRioAboutMigration(true);
        MigrationPreparation.createMappingForElreRio();

        final boolean isMigrationGroupTableInitialized = MigrationGroupsPreparation.isMigrationGroupTableInitialized();
        final boolean isMetadataInitialized = MigrationUnitsPreparation.isMetadataInitialized();

        // When resuming, the total row count is refreshed before the progress bar starts, so its
        // first frame shows a real total.
        if (isMigrationGroupTableInitialized && isMetadataInitialized) {
            MigrationUnitsPreparation.updateTotalRowCount();
            progressBarThread.start();
            log.info("Resuming migration of ElreRio database...");
        } else {
            // migration structures do not exist or not all of them exist
            loadingAnimationThread.start();
            if (!isMigrationGroupTableInitialized && !isMetadataInitialized) {
                // new database migration
                log.info("Migration structures not found");
            }

            // creating migration structures..

            log.info("Creating migration structures");

            long startTimeGroups = 0L;
            long endTimeGroups = 0L;

            long startTimeUnits = 0L;
            long endTimeUnits = 0L;
            long totalTimeStructures = 0L;
            if (!isMigrationGroupTableInitialized) {
                log.info("Creating migration structure 'migration_groups', this may take a while...");
                try {
                    startTimeGroups = System.currentTimeMillis();
                    endTimeGroups = MigrationGroupsPreparation.initializeMigrationGroupTable();
                } catch (final SQLException e) {
                    log.error("Error occurred while creating migration structures : {}", LoggingUtil.getStackTraceAsString(e));
                    throw e;
                }
            } else {
                // must have been created in previous migration
                log.info("Migration structure table 'migration_groups' already exists");
            }

            if (!isMetadataInitialized) {
                log.info("Creating migration structure 'migration_units', this may take a while...");

                startTimeUnits = System.currentTimeMillis();
                endTimeUnits = MigrationUnitsPreparation.initializeMetadata();
            } else {
                // The units metadata is kept from an earlier run; as when resuming, its total is
                // read before the progress bar starts.
                MigrationUnitsPreparation.updateTotalRowCount();
            }
            // The progress bar starts only once the units metadata exists, since its totals
            // come from there.
            progressBarThread.start();

            // A skipped step leaves both of its times at 0 and adds nothing to the reported
            // duration.
            if (endTimeGroups > 0) {
                totalTimeStructures += (endTimeGroups - startTimeGroups);
            }

            if (endTimeUnits > 0) {
                totalTimeStructures += (endTimeUnits - startTimeUnits);
            }

            log.info("Migration structures successfully created, that took [{}]", LoggingUtil.getTimeDurationInHumanReadableFormat(totalTimeStructures));
            log.info("Starting migration of ElreRio database...");
            // Stops the spinner before row migration begins.
            loadingAnimationThread.interrupt();
        }

        /**
         * Main migration process is started here - if migration was not previously finished and is initiated again, then it will
         * immediately jump to this step as migration structures would already exist
         */
        MigrationPreparation.checkIfDatabasesOverlap();

        NextMigrationGroup nextMigrationGroup = MigrationGroupsPreparation.getNextMigrationGroup();

        int count = 0;
        while (nextMigrationGroup != null) {
            // create an instance for MigrationGroupManager (it manages Postgres data for migration group)
            // for example, if migration is initiated for migration group ("DAY",2019-05-01), then all records
            // having
            // those two values will be managed within that instance
            final MigrationGroupManagerImpl groupManager = new MigrationGroupManagerImpl(nextMigrationGroup.getGrain(),
                    nextMigrationGroup.getDate(), nextMigrationGroup.getStatus());

            // Create a new MigrationGroup object that contains all Postgres rows for a particular migration group
            final MigrationGroup group = new MigrationGroup(groupManager);

            // After we have initiliazed MigrationGroupManager ("parent") and MigrationGroup ("child"), we are ready to begin
            // with migration for that particular migration group
            // check if ElreRio was being migrated previously, in which case we will delete the index immediately

            if (groupManager.getStatus() == Status.GROUP_IDLE) {
                // An idle group may have a leftover index from an earlier run; it is removed first
                // so the group is written from scratch.
                final boolean isDeleted = MigrationGroupsPreparation.removeIndexWithName(group.getIndexName(), false);
                if (isDeleted) {
                    log.info("Index '{}' has been deleted", group.getIndexName());
                }
            }
            // update corresponding migration group status to 'STARTED'
            groupManager.updateStatus(Status.GROUP_STARTED);

            boolean finished = false;
            // Retries the group until it finishes. Only ShouldRemoveIndexException leads to
            // another attempt, and attempts are not limited.
            while (!finished) {
                try {
                    // this will perform group migration (EVEN after failover) - no checks for resuming migration
                    group.executeMigrationGroup();
                    // The group is marked finished only after executeMigrationGroup returns, so a
                    // failure never leaves it marked finished.
                    groupManager.updateStatus(Status.GROUP_FINISHED);
                    finished = true;
                } catch (final ShouldRemoveIndexException e) {
                    // index is for some reason not closed and index template could not be created
                    final boolean isDeleted = MigrationGroupsPreparation.removeIndexWithName(group.getIndexName());
                    if (isDeleted) {
                        log.info("Index '{}' has been deleted", group.getIndexName());
                    }
                    // in order to trigger re-migration, we must reset all migration units to status 'IDLE'
                    MigrationUnitsPreparation.resetMigrationUnitsForGroup(group);
                    // The index is gone and the units are reset, so the next pass of the loop
                    // rebuilds the whole group.
                    log.info("Performing migration again for ({},{})", nextMigrationGroup.getGrain(), DateUtil.getDateAsString(nextMigrationGroup.getDate()));
                } catch (final Exception e) {
                    log.error("Error occurred during migration of ({},{})", groupManager.getGrain(), DateUtil.getDateAsString(groupManager.getDate()));
                    log.error("", e);
                    consoleLog.error("\n*** ERROR: {}", e.getMessage());
                    // Any other error is logged to both file and console and rethrown, which ends
                    // the whole migration.
                    throw e;
                }
            }

            // Null ends the loop. count only records whether any group was migrated in this run.
            nextMigrationGroup = MigrationGroupsPreparation.getNextMigrationGroup();
            count++;
        }
        if (count == 0) {
            log.info("All data has already been copied to Elasticsearch");
        }

        MigrationPreparation.notifyElreRioAboutMigration(false);
        // The flag is set before the pause, so the progress thread, which redraws every second,
        // prints the full 100% frame before it is interrupted.
        Global.setIsMigrationFinished(true);
        Thread.sleep(2000); // in order to have 100% completion
        progressBarThread.interrupt();
        final long endTime = System.currentTimeMillis();
        log.info("Migration has successfully finished, it took [{}] to complete", LoggingUtil.getTimeDurationInHumanReadableFormat(endTime - startTime));
        consoleLog.info("\n\n\nMigration has successfully finished, it took [{}] to complete", LoggingUtil.getTimeDurationInHumanReadableFormat(endTime - startTime));
        consoleLog.info(
                "\nIMPORTANT NOTE: Once you are assured that data have been migrated successfully, please visit:\n\tSettings > NetFlow Settings > Configuration\nto clean data in PostgreSQL");
        System.out.println();
    }
}
