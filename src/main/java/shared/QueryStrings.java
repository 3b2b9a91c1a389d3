/*
 * Holds the PostgreSQL text that sets up and drives a migration tracked in two tables. One table
 * holds groups, keyed by grain and an eight-character day suffix; the other holds units, keyed by
 * node type, view, grain and day. A large union reads the g1, g2 and g3 netflow tables to list
 * every grain and day that has data, together with an index name built from them. The other
 * statements pick the next group or unit whose status is NULL or '1', set, reset or mark statuses
 * as '3', and sum row_count. Every string is built once, when the class loads, so values taken
 * from Global and QueryUtil are fixed from then on. Each setter replaces a string for every later
 * caller in the same JVM.
 */
package shared;

import shared.util.QueryUtil;

/**
 * Has only static members and runs no SQL itself. Callers execute the returned text and bind each
 * ? placeholder in the order it appears in the string, which differs between some statements.
 */
public class QueryStrings {

	/**
	 * Groups table. grain fits two characters, such as g1, and date_sufix holds a YYYYMMDD day.
	 * The index name is the primary key, so there is at most one row per name. The longest
	 * generated name, 'netflow_g3_' followed by eight digits, is 19 characters, which fits in
	 * VARCHAR(20). IF NOT EXISTS turns a second run into a no-op instead of an error.
	 */
	private static String createMigrationGroupTableQuery =
		"CREATE TABLE IF NOT EXISTS netflow_conf.migration_groups (grain VARCHAR(2), \r\n"
			+ "\t\t\t\t\t\t\t\t\t\t\tdate_sufix VARCHAR(8), \r\n"
			+ "\t\t\t\t\t\t\t\t\t\t\tnetflow_elastic_index VARCHAR(20),\r\n"
			+ "\t\t\t\t\t\t\t\t\t\t\tstatus VARCHAR(10), \r\n"
			+ "\t\t\t\t\t\t\t\t\t\t\tPRIMARY KEY (netflow_elastic_index ));";

	/**
	 * Unions one branch per netflow table: four families (user_mapping, pattern_subnet,
	 * exporter_interface, exporter_device) times seven views (as, conversation, host, protocol,
	 * qos, service, total) times grains g3, g2 and g1, 84 in all. COALESCE(null, 'gN') simply
	 * yields the constant grain label. The zone from Global.getLocalTimeZone() is pasted into the
	 * text once, at class load. Only the g1 branches subtract five minutes before formatting, so a
	 * g1 row whose converted time is 00:03 is filed under the previous day, while 00:05 stays on
	 * its own day.
	 */
	private static String selectDataForMigrationGroupTableQuery =
		"SELECT * \r\n" +
		"FROM (\r\n" +
		"-- user_mapping\r\n" +
		"SELECT COALESCE(null, 'g3') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g3'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.user_mapping_as_g3\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g3') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g3'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.user_mapping_conversation_g3\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g3') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g3'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.user_mapping_host_g3\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g3') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g3'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.user_mapping_protocol_g3\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g3') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g3'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.user_mapping_qos_g3\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g3') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g3'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.user_mapping_service_g3\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g3') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g3'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.user_mapping_total_g3\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL -- pattern_subnet\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g3') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g3'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.pattern_subnet_as_g3\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g3') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g3'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.pattern_subnet_conversation_g3\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g3') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g3'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.pattern_subnet_host_g3\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g3') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g3'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.pattern_subnet_protocol_g3\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g3') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g3'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.pattern_subnet_qos_g3\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g3') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g3'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.pattern_subnet_service_g3\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g3') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g3'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.pattern_subnet_total_g3\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL -- exporter_interface\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g3') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g3'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.exporter_interface_as_g3\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g3') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g3'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.exporter_interface_conversation_g3\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g3') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g3'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.exporter_interface_host_g3\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g3') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g3'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.exporter_interface_protocol_g3\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g3') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g3'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.exporter_interface_qos_g3\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g3') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g3'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.exporter_interface_service_g3\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g3') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g3'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.exporter_interface_total_g3\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL -- exporter_device\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g3') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g3'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.exporter_device_as_g3\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g3') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g3'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.exporter_device_conversation_g3\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g3') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g3'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.exporter_device_host_g3\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g3') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g3'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.exporter_device_protocol_g3\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g3') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g3'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.exporter_device_qos_g3\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g3') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g3'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.exporter_device_service_g3\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g3') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g3'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.exporter_device_total_g3\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"\r\n" +
		"-- user_mapping\r\n" +
		"SELECT COALESCE(null, 'g2') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g2'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.user_mapping_as_g2\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g2') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g2'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.user_mapping_conversation_g2\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g2') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g2'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.user_mapping_host_g2\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g2') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g2'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.user_mapping_protocol_g2\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g2') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g2'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.user_mapping_qos_g2\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g2') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g2'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.user_mapping_service_g2\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g2') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g2'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.user_mapping_total_g2\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL -- pattern_subnet\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g2') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g2'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.pattern_subnet_as_g2\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g2') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g2'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.pattern_subnet_conversation_g2\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g2') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g2'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.pattern_subnet_host_g2\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g2') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g2'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.pattern_subnet_protocol_g2\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g2') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g2'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.pattern_subnet_qos_g2\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g2') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g2'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.pattern_subnet_service_g2\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g2') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g2'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.pattern_subnet_total_g2\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL -- exporter_interface\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g2') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g2'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.exporter_interface_as_g2\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g2') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g2'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.exporter_interface_conversation_g2\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g2') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g2'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.exporter_interface_host_g2\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g2') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g2'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.exporter_interface_protocol_g2\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g2') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g2'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.exporter_interface_qos_g2\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g2') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g2'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.exporter_interface_service_g2\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g2') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g2'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.exporter_interface_total_g2\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL -- exporter_device\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g2') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g2'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.exporter_device_as_g2\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g2') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g2'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.exporter_device_conversation_g2\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g2') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g2'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.exporter_device_host_g2\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g2') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g2'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.exporter_device_protocol_g2\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g2') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g2'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.exporter_device_qos_g2\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g2') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g2'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.exporter_device_service_g2\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g2') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS date, 'netflow_g2'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.exporter_device_total_g2\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"-- user_mapping\r\n" +
		"SELECT COALESCE(null, 'g1') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS date, 'netflow_g1'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.user_mapping_as_g1\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g1') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS date, 'netflow_g1'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.user_mapping_conversation_g1\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g1') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS date, 'netflow_g1'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.user_mapping_host_g1\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g1') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS date, 'netflow_g1'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.user_mapping_protocol_g1\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g1') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS date, 'netflow_g1'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.user_mapping_qos_g1\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g1') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS date, 'netflow_g1'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.user_mapping_service_g1\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g1') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS date, 'netflow_g1'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.user_mapping_total_g1\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL -- pattern_subnet\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g1') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS date, 'netflow_g1'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.pattern_subnet_as_g1\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g1') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS date, 'netflow_g1'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.pattern_subnet_conversation_g1\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g1') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS date, 'netflow_g1'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.pattern_subnet_host_g1\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g1') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS date, 'netflow_g1'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.pattern_subnet_protocol_g1\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g1') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS date, 'netflow_g1'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.pattern_subnet_qos_g1\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g1') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS date, 'netflow_g1'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.pattern_subnet_service_g1\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g1') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS date, 'netflow_g1'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.pattern_subnet_total_g1\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL -- exporter_interface\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g1') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS date, 'netflow_g1'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.exporter_interface_as_g1\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g1') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS date, 'netflow_g1'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.exporter_interface_conversation_g1\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g1') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS date, 'netflow_g1'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.exporter_interface_host_g1\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g1') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS date, 'netflow_g1'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.exporter_interface_protocol_g1\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g1') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS date, 'netflow_g1'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.exporter_interface_qos_g1\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g1') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS date, 'netflow_g1'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.exporter_interface_service_g1\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g1') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS date, 'netflow_g1'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.exporter_interface_total_g1\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL -- exporter_device\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g1') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS date, 'netflow_g1'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.exporter_device_as_g1\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g1') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS date, 'netflow_g1'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.exporter_device_conversation_g1\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g1') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS date, 'netflow_g1'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.exporter_device_host_g1\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g1') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS date, 'netflow_g1'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.exporter_device_protocol_g1\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g1') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS date, 'netflow_g1'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.exporter_device_qos_g1\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g1') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS date, 'netflow_g1'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.exporter_device_service_g1\r\n" +
		"GROUP BY date\r\n" +
		"\r\n" +
		"UNION ALL\r\n" +
		"\r\n" +
		"SELECT COALESCE(null, 'g1') AS grain, to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS date, 'netflow_g1'|| '_' || to_char(time AT TIME ZONE '" + Global.getLocalTimeZone() + "' AT TIME ZONE 'UTC' - INTERVAL '5 minutes', 'YYYYMMDD') AS netflow_elastic_index\r\n" +
		"FROM netflow.exporter_device_total_g1\r\n" +
		"GROUP BY date\r\n" +
		") t\r\n" +
		"GROUP BY date, grain, netflow_elastic_index\r\n" +
		"ORDER BY date DESC";


	
	/**
	 * Picks one group to work on next. Only rows with status '1' or NULL qualify, so '2' and '3'
	 * are never chosen. Sorting grain ascending takes every g1 day before any g2 day, and within a
	 * grain the newest date_sufix comes first. In PostgreSQL's default ordering, NULL sorts first
	 * under DESC, so on a grain and date tie a NULL status is taken before '1'. No row comes back
	 * once every group is '2' or '3'.
	 */
	private static  final String getNextMigrationGroupQuery = "SELECT grain, date_sufix, status \r\n"
			+ "FROM " + QueryUtil.getMigrationGroupsTableName() + "\r\n"
			+ "WHERE status = '1' OR status IS NULL\r\n" + "ORDER BY grain ASC, date_sufix DESC, status DESC\r\n"
			+ "LIMIT 1";

	/**
	 * Picks the next unit within one group: bind grain as parameter 1 and date as parameter 2.
	 * Units whose row_count is still NULL are skipped, so a unit becomes eligible only once its
	 * count is set. Ordering by node_type and then view makes the walk repeatable. LIMIT 1 returns
	 * nothing when the group has no eligible unit left.
	 */
	private static  final String getNextMigrationUnitQuery = "SELECT node_type, view, status, row_count \r\n"
			+ "FROM " + QueryUtil.getMigrationUnitsTableName() +"\r\n"
			+ "WHERE (status = '1' OR status IS NULL) AND grain = ? AND date = ? AND row_count IS NOT NULL\r\n"
			+ "ORDER BY node_type ASC, view ASC\r\n" + "LIMIT 1";

	/**
	 * Sets one group's status. The parameters are status, grain and date_sufix, in that order. The
	 * match is on grain and date_sufix rather than on the primary key, so every row with that pair
	 * is updated.
	 */
	private static  final String updateStatusForMigrationGroupQuery = "UPDATE " + QueryUtil.getMigrationGroupsTableName() +" \r\n"
 			+ "SET status = ? \r\n" + "WHERE grain = ? AND date_sufix = ?";
 	
 	/**
 	 * Sums row_count over the units with status '2' in one group. Unlike the unit queries,
 	 * parameter 1 is the date and parameter 2 is the grain. When no unit of the group has status
 	 * '2', SUM gives NULL rather than 0, so the caller must expect a NULL result.
 	 */
 	private final static String  getPreviouslyAddedDocuments = 
			"SELECT SUM(row_count)\r\n" +
			"FROM netflow_conf.migration_units\r\n" +
			"WHERE date = ? AND grain = ? AND row_count IS NOT NULL AND status = '2'";

 	/**
 	 * Returns one boolean column, is_updated_row_count. It is true when any unit row in the whole
 	 * table has a row_count, whatever its grain, date or status. An empty table gives false. It
 	 * takes no parameters.
 	 */
 	private final static String checkIfRowCountIsInitialized = 
			"SELECT EXISTS(\r\n" +
			"\tSELECT *\r\n" +
			"\tFROM netflow_conf.migration_units\r\n" +
			"\tWHERE row_count IS NOT NULL\r\n" +
			") AS is_updated_row_count";

 	/**
 	 * The same sum as the per-group query, but across all groups: the row_count of every unit with
 	 * status '2'. It takes no parameters and yields NULL when no unit has status '2'. Its table
 	 * name is read from QueryUtil at class load.
 	 */
 	private static final String getTotalPreviouslyAddedRows = 
 			"SELECT SUM(row_count)\r\n" +
 			"\tFROM " + QueryUtil.getMigrationUnitsTableName()+"\r\n" +
 			"\tWHERE row_count IS NOT NULL AND status = '2'";

 	/**
 	 * Returns true while some group has a non-NULL status other than '2' and '3'. In SQL, NULL !=
 	 * '2' evaluates to NULL rather than true, so groups whose status is NULL never make the result
 	 * true. For example, statuses {NULL, '2'} give false, while {'1', '3'} give true because of
 	 * the '1'.
 	 */
 	private static final String deleteMigrationStructuresCondition = "select exists(\r\n" +
 			"\tselect * from " + QueryUtil.getMigrationGroupsTableName()+"\r\n" +
 			"\twhere status != '2' AND status != '3'\r\n" +
 			")";
 			

 	/**
 	 * Sets every unit of one group back to NULL status, which puts each of them back in reach of
 	 * the next-unit query, provided its row_count is set. The parameters are grain, then date.
 	 * row_count is left unchanged, so counts survive the reset.
 	 */
 	private static final String resetMigrationUnits = "UPDATE " + QueryUtil.getMigrationUnitsTableName() + " SET status = NULL "
 			+ "WHERE grain = ? AND date = ?";
 			
 	/**
 	 * Marks a group '3' only while it is untouched. The status IS NULL guard leaves groups at '1'
 	 * or '2' as they are, and the value '3' keeps the group out of the next-group query from then
 	 * on. The parameters are grain, then date_sufix.
 	 */
 	private static final String updateMigrationGroupsWithOverlaps = "UPDATE " + QueryUtil.getMigrationGroupsTableName() + " SET status = '3' "
 			+ "WHERE grain = ? AND date_sufix = ? AND status IS NULL";
 			
 	/**
 	 * Unit-level counterpart of the group overlap update. Units of the given grain and date that
 	 * still have NULL status become '3'. That drops them from the next-unit query and from the
 	 * NULL-or-'2' total in selectTotalRowCount. The parameters are grain, then date.
 	 */
 	private static final String updateMigrationUnitsWithOverlaps = "UPDATE " + QueryUtil.getMigrationUnitsTableName() + " SET status = '3' "
 			+ "WHERE grain = ? AND date = ? AND status IS NULL";
 			
	/**
	 * Units table, with one row per node_type, view, grain and date. All four columns form the
	 * primary key, so inserting the same combination twice fails. row_count is a 32-bit INTEGER,
	 * so one unit's count can be at most 2,147,483,647. The column order here is what the
	 * positional insertQuery relies on.
	 */
	private static String createMigrationUnitTableQuery = "CREATE TABLE IF NOT EXISTS netflow_conf.migration_units (node_type VARCHAR(2),\r\n"
			+ "\t\t\t\t\t\t\t\t\t\t\tview VARCHAR(2),\r\n" + "\t\t\t\t\t\t\t\t\t\t\tgrain VARCHAR(2),\r\n"
			+ "\t\t\t\t\t\t\t\t\t\t\tdate VARCHAR(8),\r\n" + "\t\t\t\t\t\t\t\t\t\t\tstatus VARCHAR (10),\r\n"
			+ "\t\t\t\t\t\t\t\t\t\t\trow_count INTEGER,\r\n"
			+ "\t\t\t\t\t\t\t\t\t\t\tPRIMARY KEY (node_type,view,grain,date ));";
	
	/**
	 * Counts the tables named migration_groups in information_schema.tables: 1 means present, 0
	 * means absent. The match is on the name alone, with no schema filter, so a table of that name
	 * in any schema visible to the connection also counts.
	 */
	private static String checkIfGroupsTableExists = "SELECT count(*) FROM information_schema.tables\r\n"
			+ "WHERE table_name = 'migration_groups' \r\n" + "LIMIT 1;";

	/**
	 * Same name check for migration_units. The answer is the count in the single result row: 0
	 * when the table is absent.
	 */
	private static  String checkIfUnitsTableExists = "SELECT count(*) FROM information_schema.tables\r\n"
			+ "WHERE table_name = 'migration_units' \r\n" + "LIMIT 1;";

	/**
	 * Fetches at most one row of the groups table. An empty result set means the table has no
	 * rows; the columns returned are not needed for that test.
	 */
	private static String checkIfGroupsTableIsEmpty = "SELECT * From netflow_conf.migration_groups\r\n" + "LIMIT 1;";

	/**
	 * Same emptiness probe for the units table: it returns one row, or none when the table holds
	 * no units.
	 */
	private static String checkIfUnitsTableIsEmpty = "SELECT * From netflow_conf.migration_units\r\n" + "LIMIT 1;";

	/**
	 * IF EXISTS lets this run without failing when the groups table was never created. Dropping
	 * the table discards every group row and status at once.
	 */
	private static String dropTableGroups = "DROP TABLE IF EXISTS netflow_conf.migration_groups;";

	/**
	 * Drops the units table together with every status and row_count it holds. Like the groups
	 * drop, it does nothing when the table is absent.
	 */
	private static String dropTableUnits = "DROP TABLE IF EXISTS netflow_conf.migration_units;";

	/**
	 * Lists each group's grain and date_sufix with no filter and no ORDER BY, so rows come back in
	 * whatever order PostgreSQL returns them, whatever their status.
	 */
	private static String selectGroups = "SELECT grain , date_sufix FROM netflow_conf.migration_groups;";

	/**
	 * Inserts one unit by position against the table's column order: node_type, view, grain, date,
	 * status, row_count. The four parameters fill the first four columns, and status and row_count
	 * start as NULL. While row_count is NULL, the unit stays out of the next-unit query. A
	 * repeated key is rejected by the primary key.
	 */
	private static String insertQuery = "INSERT INTO netflow_conf.migration_units\r\n" + "VALUES (?,?,?,?,null,null) ;";

	/**
	 * Sums row_count over units with NULL or '2' status, so units at '1' or '3' are excluded. For
	 * example, counts 10 (NULL), 20 ('2') and 30 ('3') give 30. SUM yields NULL when no unit
	 * matches.
	 */
	private static String selectTotalRowCount = "SELECT SUM(row_count) FROM netflow_conf.migration_units WHERE status IS NULL OR status = '2';"; 
	
	
	/**
	 * Returns the current text, which may have been replaced by setSelectTotalRowCount.
	 */
	public static String getSelectTotalRowCount() {
		return selectTotalRowCount;
	}


	/**
	 * Overwrites the shared static text for every later caller in this JVM. The built-in string is
	 * not kept anywhere else, so only another set call can bring back an earlier value.
	 */
	public static void setSelectTotalRowCount(String selectTotalRowCount) {
		QueryStrings.selectTotalRowCount = selectTotalRowCount;
	}


	/**
	 * Built at class load from a literal. It can be swapped through
	 * setCreateMigrationGroupTableQuery.
	 */
	public static String getCreateMigrationGroupTableQuery() {
		return createMigrationGroupTableQuery;
	}



	

	/**
	 * Callers bind four parameters, node_type, view, grain and date, in that order. status and
	 * row_count are fixed to NULL in the text.
	 */
	public static String getInsertQuery() {
		return insertQuery;
	}


	/**
	 * Replaces the shared insert text. getInsertQuery returns the replacement unchanged to every
	 * later caller.
	 */
	public static void setInsertQuery(String insertQuery) {
		QueryStrings.insertQuery = insertQuery;
	}


	/**
	 * An empty result set from this text means the groups table has no rows.
	 */
	public static String getCheckIfGroupsTableIsEmpty() {
		return checkIfGroupsTableIsEmpty;
	}

	

	/**
	 * Returns the unfiltered and unordered listing of grain and date_sufix pairs.
	 */
	public static String getSelectGroups() {
		return selectGroups;
	}



	/**
	 * Swaps the listing query for all later callers of getSelectGroups.
	 */
	public static void setSelectGroups(String selectGroups) {
		QueryStrings.selectGroups = selectGroups;
	}


	/**
	 * Returns the drop statement for the groups table, which succeeds even when the table is
	 * missing.
	 */
	public static String getDropTableGroups() {
		return dropTableGroups;
	}


	/**
	 * Replaces the groups drop text for all later callers.
	 */
	public static void setDropTableGroups(String dropTableGroups) {
		QueryStrings.dropTableGroups = dropTableGroups;
	}


	/**
	 * Returns the drop statement for the units table. Running it discards every status and
	 * row_count in that table.
	 */
	public static String getDropTableUnits() {
		return dropTableUnits;
	}


	/**
	 * Replaces the units drop text for all later callers.
	 */
	public static void setDropTableUnits(String dropTableUnits) {
		QueryStrings.dropTableUnits = dropTableUnits;
	}


	/**
	 * Replaces the groups emptiness probe. The read side treats an empty result as an empty table,
	 * so a replacement has to keep that meaning.
	 */
	public static void setCheckIfGroupsTableIsEmpty(String checkIfGroupsTableIsEmpty) {
		QueryStrings.checkIfGroupsTableIsEmpty = checkIfGroupsTableIsEmpty;
	}


	/**
	 * Returns the probe that yields one row, or none when the units table is empty.
	 */
	public static String getCheckIfUnitsTableIsEmpty() {
		return checkIfUnitsTableIsEmpty;
	}


	/**
	 * Replaces the units emptiness probe for all later callers.
	 */
	public static void setCheckIfUnitsTableIsEmpty(String checkIfUnitsTableIsEmpty) {
		QueryStrings.checkIfUnitsTableIsEmpty = checkIfUnitsTableIsEmpty;
	}


	/**
	 * The result is a single count, 0 or more, because the match ignores schema.
	 */
	public static String getCheckIfGroupsTableExists() {
		return checkIfGroupsTableExists;
	}


	/**
	 * Replaces the groups existence check for all later callers.
	 */
	public static void setCheckIfGroupsTableExists(String checkIfGroupsTableExists) {
		QueryStrings.checkIfGroupsTableExists = checkIfGroupsTableExists;
	}


	/**
	 * Returns the count query for tables named migration_units.
	 */
	public static String getCheckIfUnitsTableExists() {
		return checkIfUnitsTableExists;
	}


	/**
	 * Replaces the units existence check for all later callers.
	 */
	public static void setCheckIfUnitsTableExists(String checkIfUnitsTableExists) {
		QueryStrings.checkIfUnitsTableExists = checkIfUnitsTableExists;
	}


	/**
	 * Swaps the groups CREATE statement for all later callers.
	 */
	public static void setCreateMigrationGroupTableQuery(String createMigrationGroupTableQuery) {
		QueryStrings.createMigrationGroupTableQuery = createMigrationGroupTableQuery;
	}


	/**
	 * Result rows carry grain, date and netflow_elastic_index, but no status. The outer GROUP BY
	 * merges a day reported by many tables into one row per grain and day. ORDER BY date DESC
	 * lists the newest days first, because YYYYMMDD text sorts by date. A day with data in both g1
	 * and g3 gives two rows, and rows of the same day come in no fixed grain order.
	 */
	public static String getSelectDataForMigrationGroupTableQuery() {
		return selectDataForMigrationGroupTableQuery;
	}


	/**
	 * Replaces the large union text. Because the zone was spliced in at class load, a replacement
	 * is the only way to change the zone the query uses without reloading the class.
	 */
	public static void setSelectDataForMigrationGroupTableQuery(String selectDataForMigrationGroupTableQuery) {
		QueryStrings.selectDataForMigrationGroupTableQuery = selectDataForMigrationGroupTableQuery;
	}


	/**
	 * Returns the units CREATE statement, whose column order the positional insert depends on.
	 */
	public static String getCreateMigrationUnitTableQuery() {
		return createMigrationUnitTableQuery;
	}


	/**
	 * Swaps the units CREATE statement for all later callers. Changing the column order here would
	 * change which columns the four insert parameters fill.
	 */
	public static void setCreateMigrationUnitTableQuery(String createMigrationUnitTableQuery) {
		QueryStrings.createMigrationUnitTableQuery = createMigrationUnitTableQuery;
	}


	/**
	 * Backed by a final field, so unlike the setup queries this text has no setter and cannot be
	 * replaced at run time.
	 */
	public static String getNextMigrationGroupQuery() {
		return getNextMigrationGroupQuery;
	}


	/**
	 * Bind status, grain and date_sufix, in that order.
	 */
	public static String getUpdateStatusForMigrationGroupQuery() {
		return updateStatusForMigrationGroupQuery;
	}


	/**
	 * Bind grain, then date. The result has no row when the group has no eligible unit left.
	 */
	public static String getNextMigrationUnitQuery() {
		return getNextMigrationUnitQuery;
	}


	/**
	 * Bind date first and grain second, the reverse of the unit queries. Expect NULL when no unit
	 * has status '2'.
	 */
	public static String getPreviouslyAddedDocuments() {
		return getPreviouslyAddedDocuments;
	}

	/**
	 * Returns the parameterless check. It reads the boolean named is_updated_row_count.
	 */
	public static String getCheckIfRowCountIsInitializedQuery() {
		return checkIfRowCountIsInitialized;
	}
	
	/**
	 * Returns the parameterless total over units with status '2' across all groups. It is NULL
	 * when there are none.
	 */
	public static String getTotalPreviouslyAddedRowsQuery() {
		return getTotalPreviouslyAddedRows;
	}


	/**
	 * Bind grain, then date. The reset clears status only and leaves row_count as it is.
	 */
	public static String getResetMigrationUnitsQuery() {
		return resetMigrationUnits;
	}


	/**
	 * Despite the verb in its name, this only returns the SQL; no update is executed here. Bind
	 * grain, then date_sufix.
	 */
	public static String updateMigrationGroupsWithOverlapsQuery() {
		return updateMigrationGroupsWithOverlaps;
	}


	/**
	 * Only returns the unit overlap update text, to be bound with grain and then date.
	 */
	public static String updateMigrationUnitsWithOverlapsQuery() {
		return updateMigrationUnitsWithOverlaps;
	}



	/**
	 * Returns the existence check. It deletes nothing itself, and its single boolean column has no
	 * alias, unlike checkIfRowCountIsInitialized, so callers read it by position.
	 */
	public static String deleteMigrationStructuresConditionQuery() {
		return deleteMigrationStructuresCondition;
	}

}
