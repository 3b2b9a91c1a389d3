/*
 * End-to-end tests that run the migration tool as a separate Java process and then inspect what it
 * left behind. Each test seeds rows into tables of the netflow schema and runs the tool with
 * command-line settings. It then checks the Elasticsearch indices, the netflow_conf tracking
 * tables, and the tool's console output and log file. Before every test, startClean empties both
 * stores so that each run behaves like a first run. The sql and elastic helpers talk to PostgreSQL
 * and Elasticsearch directly at fixed local addresses, so the tests never go through the tool's
 * own classes.
 */
package elrerio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs the tool as a user does, in a child JVM (Global keeps static state from one run), against
 * the PostgreSQL and Elasticsearch that stubs/start brings up.
 */
class ApplicationTest {
	/**
	 * Each path given to elastic() is appended to this base, so paths must not start with a slash.
	 */
	private static final String ELASTIC = "http://127.0.0.1:9200/";
	private static final HttpClient http = HttpClient.newHttpClient();

	/**
	 * console holds stdout and stderr merged; log holds the contents of the log file that the tool
	 * writes into its working folder.
	 */
	record Run(String console, String log) {
	}

	@BeforeEach
	void startClean() throws Exception {
		// Dropping the tracking tables, instead of truncating them, also means the tool must
		// create them again on each run.
		sql("DROP TABLE IF EXISTS netflow_conf.migration_groups, netflow_conf.migration_units");
		// The PL/pgSQL block truncates every table in the netflow schema and restarts their
		// identity sequences, so row ids begin at 1 again; the rejected-documents test depends on
		// ids 1 to 10.
		sql("DO $$ DECLARE t TEXT; BEGIN FOR t IN SELECT table_name FROM information_schema.tables"
				+ " WHERE table_schema = 'netflow' LOOP EXECUTE format('TRUNCATE netflow.%I RESTART IDENTITY', t);"
				+ " END LOOP; END $$");
		// Deleting an index or template that does not exist only returns an error body, which
		// elastic() parses without checking.
		elastic("DELETE", "netflow*", null);
		elastic("DELETE", "_template/netflow", null);
	}

	@Test
	void freshMigrationCopiesEachDayIntoItsOwnIndex() throws Exception {
		// 250 rows run from 00:10 to 04:19 on May 1; the single May 2 row at 00:03 is expected in
		// the May 1 index, giving 251 there.
		rows("exporter_device_host_g1", "2019-05-01 00:10", "1 minute", 250);
		rows("exporter_device_host_g1", "2019-05-02 00:03", "1 minute", 1);
		rows("pattern_subnet_as_g1", "2019-05-02 10:00", "1 hour", 3);
		// The two g2 rows fall at 00:03:30 and 10:03:30, both on May 2; the earlier one is read
		// back cut to 00:03:00.
		rows("user_mapping_total_g2", "2019-05-02 00:03:30", "10 hours", 2);

		// The page sizes are smaller than the 251 g1 rows, so the copy has to span several pages.
		Run run = run("--page-size=100", "--elastic-page-size=30");

		assertTrue(run.console().contains("Migration has successfully finished"), run.console());
		assertEquals(251, count("netflow_g1_20190501"));
		assertEquals(3, count("netflow_g1_20190502"));
		assertEquals(2, count("netflow_g2_20190502"));
		// a g1 row at 00:03 is moved back five minutes, into the previous day; a g2 row stays
		assertEquals(Map.of("time", "2019-05-01 23:58:00.0", "grain", 300, "index_tag", "ed_ho", "tenant_id", 1,
				"bytes", 100, "packets", 1, "address", "10.0.0.1"), document("netflow_g1_20190501", "desc"));
		assertEquals(Map.of("time", "2019-05-02 00:03:00.0", "grain", 1800, "index_tag", "um_to", "tenant_id", 1,
				"bytes", 100, "packets", 1, "address", "10.0.0.1"), document("netflow_g2_20190502", "asc"));
		assertEquals(List.of("g1|20190501|2", "g1|20190502|2", "g2|20190502|2"),
				sql("SELECT grain, date_sufix, status FROM netflow_conf.migration_groups ORDER BY grain, date_sufix"));
		// Columns are node type code, view code, grain, date, status and row count. Only units
		// that received a row count are listed, one per seeded table.
		assertEquals(List.of("ed|ho|g1|20190501|2|251", "ps|as|g1|20190502|2|3",
				"um|to|g2|20190502|2|2"), sql("SELECT * FROM netflow_conf.migration_units WHERE row_count IS NOT NULL"
						+ " ORDER BY grain, date, node_type"));
		assertTrue(elastic("GET", "_template/netflow", null).has("netflow"));
	}

	@Test
	void secondRunCopiesNothingTwice() throws Exception {
		rows("exporter_device_host_g1", "2019-05-01 10:00", "1 minute", 20);
		run();

		// The second run starts with the tracking tables from the first run; a count of 20 shows
		// that no document was written twice.
		Run again = run();

		assertTrue(again.log().contains("All data has already been copied to Elasticsearch"), again.log());
		assertEquals(20, count("netflow_g1_20190501"));
	}

	@Test
	void daysAlreadyInElasticsearchAreLeftAsTheyAre() throws Exception {
		rows("exporter_device_host_g1", "2019-05-01 10:00", "1 minute", 5);
		rows("exporter_device_host_g1", "2019-05-02 10:00", "1 minute", 7);
		// refresh=true makes this document searchable at once, so the tool sees the May 1 index as
		// non-empty before it starts.
		elastic("PUT", "netflow_g1_20190501/_doc/1?refresh=true", "{\"note\":\"copied before\"}");

		run();

		assertEquals(List.of("g1|20190501|3", "g1|20190502|2"),
				sql("SELECT grain, date_sufix, status FROM netflow_conf.migration_groups ORDER BY date_sufix"));
		// DISTINCT yields a single row, so every unit of that day must carry status 3. The index
		// count below stays at 1, not 5.
		assertEquals(List.of("3"), sql("SELECT DISTINCT status FROM netflow_conf.migration_units WHERE date = ?", "20190501"));
		assertEquals(1, count("netflow_g1_20190501"));
		assertEquals(7, count("netflow_g1_20190502"));
	}

	@Test
	void resumedUnitIsDeletedAndCopiedAgain() throws Exception {
		rows("exporter_device_host_g1", "2019-05-01 10:00", "1 minute", 40);
		rows("user_mapping_total_g1", "2019-05-01 10:00", "1 minute", 10);
		run();
		// This leaves the group and the exporter_device/host unit in the state of an interrupted
		// run; the other unit stays finished.
		interrupt("ed", "ho");

		Run resumed = run();

		// The total is still 50: the 40 documents of the reset unit replace what was there instead
		// of being added to it.
		assertTrue(resumed.log().contains("Successfully finished migration for grain=g1, date=2019-05-01 with total rows=50"),
				resumed.log());
		assertEquals(50, count("netflow_g1_20190501"));
	}

	@Test
	void resumedUnitAboveHundredThousandDocumentsMigratesTheGroupAgain() throws Exception {
		// 100001 rows half a second apart end at 14:03:20, still on May 1, and put the unit above
		// the 100000 mark.
		rows("exporter_device_host_g1", "2019-05-01 00:10", "0.5 seconds", 100001);
		rows("user_mapping_total_g1", "2019-05-01 10:00", "1 minute", 10);
		run();
		interrupt("ed", "ho");

		Run resumed = run();

		assertTrue(resumed.log().contains("Performing migration again for (g1,2019-05-01)"), resumed.log());
		// 100001 + 10 = 100011: the whole group is copied again, not just the reset unit.
		assertTrue(resumed.log().contains("Successfully finished migration for grain=g1, date=2019-05-01 with total rows=100011"));
		assertEquals(100011, count("netflow_g1_20190501"));
	}

	@Test
	void rejectedDocumentsAreLoggedWithTheirRowIds() throws Exception {
		elastic("PUT", "_template/netflow", "{\"index_patterns\":[\"netflow*\"],"
				+ "\"mappings\":{\"properties\":{\"address\":{\"type\":\"long\"}}}}");
		rows("exporter_device_host_g1", "2019-05-01 10:00", "1 minute", 10);
		// Ids 3, 6 and 9 get a numeric address, so the other seven g1 rows are rejected and only
		// three documents are stored.
		sql("UPDATE netflow.exporter_device_host_g1 SET address = ? WHERE id % 3 = 0", "7");
		rows("user_mapping_total_g2", "2019-05-02 10:00", "1 minute", 2);
		// Both g2 rows get a numeric address, so that group finishes without errors.
		sql("UPDATE netflow.user_mapping_total_g2 SET address = ?", "8");

		Run run = run("--elastic-page-size=4");

		TreeSet<Long> logged = new TreeSet<>();
		// A TreeSet sorts the ids and drops duplicates, so the order and repetition of log lines
		// do not matter.
		Matcher matcher = Pattern.compile("Error while indexing document with id (\\d+) : ").matcher(run.log());
		while (matcher.find()) {
			logged.add(Long.valueOf(matcher.group(1)));
		}
		assertEquals(new TreeSet<>(List.of(1L, 2L, 4L, 5L, 7L, 8L, 10L)), logged);
		assertTrue(run.log().contains("Partially finished migration for grain=g1, date=2019-05-01 with total rows=10 and error(s)=7"));
		assertTrue(run.log().contains("Successfully finished migration for grain=g2, date=2019-05-02 with total rows=2"));
		assertEquals(3, count("netflow_g1_20190501"));
	}

	@Test
	void unreachableElasticsearchEndsTheRunAfterFiveTries() throws Exception {
		// run() also asserts exit code 0, so the tool must give up cleanly after its retries.
		Run run = run("--elastic-port=" + closedPort());

		assertTrue(run.log().contains("Could not connect to elasticsearch cluster, tried 5 times"), run.log());
		// Zero tables in netflow_conf shows that the tool created no tracking tables before the
		// Elasticsearch check failed.
		assertEquals(List.of("0"), sql("SELECT count(*) FROM information_schema.tables WHERE table_schema = ?", "netflow_conf"));
	}

	@Test
	void unreachablePostgresIsLoggedAsTheReasonTheRunEnded() throws Exception {
		int closedPort = closedPort();

		// Only the database URL points at the closed port; the log must carry the driver's refusal
		// message as the reason the run ended.
		Run run = run("--spring.datasource.url=jdbc:postgresql://localhost:" + closedPort + "/netflow");

		assertTrue(run.log().contains("Migration has been aborted : org.postgresql.util.PSQLException: Connection to localhost:"
				+ closedPort + " refused"), run.log());
	}

	/** A local port that nothing listens on. */
	private static int closedPort() throws Exception {
		// Port 0 lets the system pick a free port. Closing the socket frees it again, so nothing
		// listens there afterwards.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** Starts the tool in a fresh working folder and waits for it to exit by itself. */
	private static Run run(String... settings) throws Exception {
		// A new folder per run means the log file read at the end comes from this run alone.
		Path folder = Files.createTempDirectory("elrerio-run");
		// The child uses the test's own JVM and classpath. UTC fixes the timezone in which times
		// and day boundaries are read.
		List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-Duser.timezone=UTC", "-cp", System.getProperty("java.class.path"), Application.class.getName()));
		command.addAll(List.of(settings));
		Process process = new ProcessBuilder(command).directory(folder.toFile()).redirectErrorStream(true)
				.redirectOutput(folder.resolve("console.txt").toFile()).start();
		boolean exited = process.waitFor(5, TimeUnit.MINUTES);
		// This kills the child if it is still running after the wait, so a hung tool does not
		// outlive the test; exited then fails the test with the console output.
		process.destroyForcibly();
		String console = Files.readString(folder.resolve("console.txt"));
		assertTrue(exited, "the tool did not exit by itself: " + console);
		assertEquals(0, process.exitValue(), console);
		return new Run(console, Files.readString(folder.resolve("elrerio-migration-tool.log")));
	}

	/** Sets group (g1, 2019-05-01) and one of its units back to '1', as an interrupted run leaves them. */
	private static void interrupt(String nodeType, String view) throws SQLException {
		sql("UPDATE netflow_conf.migration_groups SET status = ? WHERE grain = ? AND date_sufix = ?", "1", "g1", "20190501");
		sql("UPDATE netflow_conf.migration_units SET status = ? WHERE grain = ? AND date = ? AND node_type = ? AND view = ?",
				"1", "g1", "20190501", nodeType, view);
	}

	/** Inserts rows one step apart; the n-th has bytes n*100, packets n and address 10.0.0.n. */
	private static void rows(String table, String from, String step, int count) throws SQLException {
		// Row n gets the time from + (n - 1) * step; for example, from 00:10 with step 1 minute,
		// row 3 is at 00:12.
		sql("INSERT INTO netflow." + table + " (time, bytes, packets, address) SELECT ?::timestamp + (n - 1) * ?::interval,"
				+ " n * 100, n, '10.0.0.' || n FROM generate_series(1, ?) n", from, step, count);
	}

	/** Runs one statement; returns its rows, columns joined by '|'. */
	private static List<String> sql(String statement, Object... parameters) throws SQLException {
		// Each call opens its own connection in auto-commit mode, so changes are committed before
		// the child process reads them.
		try (Connection connection = DriverManager.getConnection("jdbc:postgresql://localhost:5432/netflow", "netflow", "netflow");
				PreparedStatement prepared = connection.prepareStatement(statement)) {
			for (int i = 0; i < parameters.length; i++) {
				prepared.setObject(i + 1, parameters[i]);
			}
			List<String> rows = new ArrayList<>();
			// execute() returns true only for statements that produce a result set; updates and
			// DDL return an empty list.
			if (prepared.execute()) {
				ResultSet resultSet = prepared.getResultSet();
				while (resultSet.next()) {
					StringJoiner row = new StringJoiner("|");
					for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++) {
						// String.valueOf turns SQL NULL into the text null and uses toString for
						// other values.
						row.add(String.valueOf(resultSet.getObject(i)));
					}
					rows.add(row.toString());
				}
			}
			return rows;
		}
	}

	private static JSONObject elastic(String method, String path, String body) throws Exception {
		HttpRequest request = HttpRequest.newBuilder(URI.create(ELASTIC + path)).header("Content-Type", "application/json")
				.method(method, body == null ? BodyPublishers.noBody() : BodyPublishers.ofString(body)).build();
		// The HTTP status is not checked; Elasticsearch error responses are parsed like any other
		// JSON body.
		return new JSONObject(http.send(request, BodyHandlers.ofString()).body());
	}

	private static long count(String index) throws Exception {
		// The refresh makes recently indexed documents visible to the count.
		elastic("POST", index + "/_refresh", null);
		// A missing index has no count field, so this returns -1 and fails the assertion instead
		// of throwing.
		return elastic("GET", index + "/_count", null).optLong("count", -1);
	}

	/** The first document of the index by time, in the given order. */
	private static Map<String, Object> document(String index, String order) throws Exception {
		// This throws if the index holds no documents, because hit 0 does not exist.
		return elastic("GET", index + "/_search?size=1&sort=time:" + order, null).getJSONObject("hits").getJSONArray("hits")
				.getJSONObject(0).getJSONObject("_source").toMap();
	}
}
