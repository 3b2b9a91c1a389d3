/*
 * Tests the disk-space guard against a local HTTP server that stands in for Elasticsearch. The
 * server answers the node filesystem stats path under a path prefix with a JSON body that the test
 * sets. The shared client in Global is pointed at that server, and the guard is called once below
 * the 20% free-space threshold and once above it.
 */
package tracking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpHost;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestHighLevelClient;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import shared.Global;
import shared.LowDiskSpaceException;

class MigrationPreparationTest {
	private static final long MB = 1024 * 1024;
	/**
	 * The field is volatile because the server's handler thread reads it while the test thread
	 * replaces it between calls.
	 */
	private volatile String fsStats;

	@Test
	void diskGuardRefusesUnderTwentyPercentFree() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/elastic/_nodes/stats/fs", exchange -> {
			byte[] body = fsStats.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// The /elastic prefix on the client matches the server's context path, so the stats
		// request reaches the handler.
		Global.setClient(new RestHighLevelClient(
				RestClient.builder(new HttpHost("127.0.0.1", server.getAddress().getPort(), "http")).setPathPrefix("/elastic")));
		try {
			// 150 MB of 1000 MB is 15% free, below 20%, so the guard throws with the mount name
			// and the free space in MB.
			fsStats = fsStats(1000 * MB, 150 * MB);
			LowDiskSpaceException e = assertThrows(LowDiskSpaceException.class,
					MigrationPreparation::checkIfDiskSizeIsAcceptable);
			assertEquals("Available disk space on [/data (ext4)] is lower than 20% (150MB available)", e.getMessage());

			// 500 of 1000 MB is 50% free, so the call must return without throwing.
			fsStats = fsStats(1000 * MB, 500 * MB);
			MigrationPreparation.checkIfDiskSizeIsAcceptable();
		} finally {
			// Closing the client and stopping the server run even when an assertion fails.
			Global.getClient().close();
			server.stop(0);
		}
	}

	private static String fsStats(long total, long available) {
		return "{\"nodes\":{\"node-1\":{\"fs\":{\"total\":{\"total_in_bytes\":" + total + ",\"available_in_bytes\":"
				+ available + "},\"data\":[{\"mount\":\"/data (ext4)\"}]}}}}";
	}
}
