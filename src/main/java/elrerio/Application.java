/*
 * Spring Boot entry point for a command-line run: Spring injects the Elasticsearch, paging, sleep
 * and Postgres settings into fields, and run copies them into Global's static state. It then
 * starts the migration and calls MigrationPreparation.terminateMigration afterwards.
 */
package elrerio;

import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.jdbc.core.JdbcTemplate;

import shared.Global;
import shared.util.LoggingUtil;

import tracking.Migration;
import tracking.MigrationPreparation;

@SpringBootApplication
public class Application implements CommandLineRunner {
	/**
	 * Both this class and the row handler log through the logger named "file", not a class-named
	 * logger.
	 */
	private static final Logger log = LoggerFactory.getLogger("file");

	@Value("${elastic-address}")
	private String elasticAddress;

	@Value("${elastic-port}")
	private int elasticPort;

	@Value("${cluster-name}")
	private String clusterName;

	@Value("${page-size}")
	private int pageSize;

	@Value("${sleep-time}")
	private int sleepTime;

	@Value("${elastic-page-size}")
	private int elasticPageSize;

	@Value("${spring.datasource.url}")
	private String postgresUrl;

	@Value("${spring.datasource.username}")
	private String postgresUsername;

	@Value("${spring.datasource.password}")
	private String postgresPassword;

	@Autowired
	JdbcTemplate jdbcTemplate;

	public static void main(String[] args) {
		// route everything written to stderr into stdout
		System.err.close();
		System.setErr(System.out);
		SpringApplication.run(Application.class, args);
	}

	/**
	 * Spring Boot calls this once the context is up; the command-line arguments are not used.
	 */
	@Override
	public void run(String... strings) {
		// Every setting is copied into Global before startMigration, so each one is in place
		// before the migration starts.
		Global.setElasticProperties(elasticAddress, elasticPort);
		
		Global.setClusterName(clusterName);
		Global.setSleepTimeAfterPostgresPage(sleepTime);
		Global.setElasticPageSize(elasticPageSize);
		Global.setPostgresPageSize(pageSize);
		
		Global.setJdbcTemplate(jdbcTemplate);

		Global.setPostgresUrl(postgresUrl);
		Global.setPostgresUsername(postgresUsername);
		Global.setPostgresPassword(postgresPassword);
		// The JVM's default zone is kept by its ID string.
		TimeZone timeZone = TimeZone.getDefault();
		Global.setLocalTimeZone(timeZone.getID());

		try {
			Migration.startMigration();
		} catch (Exception e) {
			log.error("Migration has been aborted : {}", LoggingUtil.getStackTraceAsString(e));
		}
		// Runs whether startMigration returns or throws, because any exception is caught and
		// logged above.
		MigrationPreparation.terminateMigration();
	}
}
