// Stand-in for the Elasticsearch cluster the tool migrates into: a real Elasticsearch 7.15.2 node
// from Maven Central (classpath from pom.xml beside this file), with the HTTP transport and the
// reindex module (delete-by-query). Run as a single-file source program:
//   java -cp <classpath> ElasticsearchNode.java <home folder>
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.index.reindex.ReindexPlugin;
import org.elasticsearch.node.InternalSettingsPreparer;
import org.elasticsearch.node.Node;
import org.elasticsearch.transport.Netty4Plugin;

public class ElasticsearchNode {
	public static void main(String[] args) throws Exception {
		Settings settings = Settings.builder()
				.put("path.home", Path.of(args[0]).toAbsolutePath().toString())
				.put("cluster.name", "elasticsearch")
				.put("node.name", "node-1")
				.put("network.host", "127.0.0.1")
				.put("http.port", 9200)
				.put("discovery.type", "single-node")
				.put("transport.type", "netty4")
				.put("http.type", "netty4")
				.build();
		Node node = new Node(InternalSettingsPreparer.prepareEnvironment(settings, Collections.emptyMap(), null,
				() -> "node-1"), Arrays.asList(Netty4Plugin.class, ReindexPlugin.class), true) {
		};
		node.start();
		// the node's own threads are daemons
		Thread.currentThread().join();
	}
}
