/*
 * Each view pairs a Postgres name with a two-letter Elasticsearch code. The static lookups scan
 * values() and return null when nothing matches. AS uses "as" for both names, so either lookup
 * returns "as" for it.
 */
package shared;

public enum View {
	AS("as", "as"), CONVERSATION("conversation", "co"), HOST("host", "ho"), PROTOCOL("protocol", "pr"), QOS("qos",
			"qs"), SERVICE("service", "se"), TOTAL("total", "to");

	private String viewPostgres;
	private String viewElastic;

	private View(String viewPostgres, String viewElastic) {
		this.viewPostgres = viewPostgres;
		this.viewElastic = viewElastic;
	}

	public String getViewForPostgres() {
		return viewPostgres;
	}

	public String getViewForElastic() {
		return viewElastic;
	}

	public static String getViewForPostgres(String elasticView) {
		for (View view : values()) {
			if(view.getViewForElastic().equals(elasticView)) {
				return view.getViewForPostgres();
			}
		}
		return null;
	}

	public static String getViewForPostgres(View view) {
		// The round trip through the Elastic code returns the constant's own Postgres name, such
		// as "conversation" for CONVERSATION.
		return getViewForPostgres(view.getViewForElastic());
	}
	
	public static String getViewForElastic(String postgresView) {
		for (View view : values()) {
			if(view.getViewForPostgres().equals(postgresView)) {
				return view.getViewForElastic();
			}
		}
		return null;
	}

	public static String getViewForElastic(View view) {
		return getViewForElastic(view.getViewForPostgres());
	}
	
	/**
	 * This returns the constant itself; for example "qs" gives QOS.
	 */
	public static View getNativeViewForPostgres(String elasticView) {
		for (View view : values()) {
			if(view.getViewForElastic().equals(elasticView)) {
				return view;
			}
		}
		return null;
	}
}
