/*
 * Each constant pairs a Postgres node-type name with a short Elasticsearch code. The static
 * lookups scan values() in declaration order, convert in either direction, and return null when no
 * constant matches. A null argument to the String lookups never matches, so they return null too.
 */
package shared;

public enum NodeType {
	EXPORTER_DEVICE("exporter_device", "ed"), EXPORTER_INTERFACE("exporter_interface", "ei"), PATTERN_SUBNET("pattern_subnet", "ps"), USER_MAPPING("user_mapping", "um");

	private String nodeTypePostgres;
	private String nodeTypeElastic;

	private NodeType(String nodeTypePostgres, String nodeTypeElastic) {
		this.nodeTypePostgres = nodeTypePostgres;
		this.nodeTypeElastic = nodeTypeElastic;
	}

	public String getNodeTypeForPostgres() {
		return nodeTypePostgres;
	}

	public String getNodeTypeForElastic() {
		return nodeTypeElastic;
	}

	public static String getNodeTypeForPostgres(String elasticNodeType) {
		for (NodeType nodeType : values()) {
			if(nodeType.getNodeTypeForElastic().equals(elasticNodeType)) {
				return nodeType.getNodeTypeForPostgres();
			}
		}
		return null;
	}

	public static String getNodeTypeForPostgres(NodeType nodeType) {
		// Going through the Elastic code and back gives the constant's own Postgres name, because
		// the codes are unique.
		return getNodeTypeForPostgres(nodeType.getNodeTypeForElastic());
	}
	
	public static String getNodeTypeForElastic(String postgresNodeType) {
		for (NodeType nodeType : values()) {
			if(nodeType.getNodeTypeForPostgres().equals(postgresNodeType)) {
				return nodeType.getNodeTypeForElastic();
			}
		}
		return null;
	}

	public static String getNodeTypeForElastic(NodeType nodeType) {
		return getNodeTypeForElastic(nodeType.getNodeTypeForPostgres());
	}
	
	/**
	 * This returns the constant itself rather than its Postgres name; for example "ps" gives
	 * PATTERN_SUBNET.
	 */
	public static NodeType getNativeNodeTypeForPostgres(String elasticNodeType) {
		for (NodeType nodeType : values()) {
			if(nodeType.getNodeTypeForElastic().equals(elasticNodeType)) {
				return nodeType;
			}
		}
		return null;
	}
}
