/*
 * Checks the shared helper rules without running the tool: date string conversions, index naming,
 * readable durations and numbers, two-way code lookups for node types, views and statuses, and
 * minute truncation of timestamps. Only the last test needs the local PostgreSQL database.
 */
package shared;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Types;

import org.junit.jupiter.api.Test;

import shared.util.DateUtil;
import shared.util.IndexUtil;
import shared.util.LoggingUtil;
import shared.util.QueryUtil;

class RulesTest {

	@Test
	void datesGoFromStringAndBack() {
		assertEquals("2019-05-01", DateUtil.getDateAsString(DateUtil.getDateFromString("20190501")));
		assertEquals("20191209", DateUtil.getDateAsStringWithoutDashes(DateUtil.getDateFromString("20191209")));
	}

	@Test
	void indexNameHoldsGrainAndDay() {
		assertEquals("netflow_g2_20190501", IndexUtil.getIndexName("g2", DateUtil.getDateFromString("20190501")));
	}

	@Test
	void durationsAndNumbersReadForPeople() {
		assertEquals("0s", LoggingUtil.getTimeDurationInHumanReadableFormat(0));
		// Durations under a second are shown as fractional seconds.
		assertEquals("0.25s", LoggingUtil.getTimeDurationInHumanReadableFormat(250));
		// 3725000 ms is 3725 s, which is 3600 + 120 + 5 seconds.
		assertEquals("1h 2m 5s", LoggingUtil.getTimeDurationInHumanReadableFormat(3725000));
		// Whole hours still show zero minutes and zero seconds.
		assertEquals("2h 0m 0s", LoggingUtil.getTimeDurationInHumanReadableFormat(7200000));
		// Thousands are separated by dots.
		assertEquals("1.234.567", LoggingUtil.getNumberInHumanReadableFormat(1234567));
	}

	@Test
	void nodeTypeAndViewCodesLookUpBothWays() {
		assertEquals("ed", NodeType.getNodeTypeForElastic("exporter_device"));
		assertEquals("user_mapping", NodeType.getNodeTypeForPostgres("um"));
		assertEquals(NodeType.PATTERN_SUBNET, NodeType.getNativeNodeTypeForPostgres("ps"));
		// Names or codes that are not known return null instead of throwing.
		assertNull(NodeType.getNodeTypeForElastic("router"));
		assertNull(NodeType.getNativeNodeTypeForPostgres("xx"));
		assertEquals("qs", View.getViewForElastic("qos"));
		// The view lookup accepts both a name string and an enum constant.
		assertEquals("as", View.getViewForElastic(View.AS));
		assertEquals("conversation", View.getViewForPostgres("co"));
		assertEquals(View.TOTAL, View.getNativeViewForPostgres("to"));
		assertNull(View.getViewForPostgres("xx"));
		assertNull(View.getNativeViewForPostgres(null));
	}

	@Test
	void statusCodesDecodeForGroupsAndUnits() {
		assertEquals(Status.GROUP_STARTED, Status.getStatusForGroup(1));
		assertEquals(Status.GROUP_IGNORED, Status.getStatusForGroup(3));
		// Only 4 is checked here as unknown; getStatusForGroup returns null for it.
		assertNull(Status.getStatusForGroup(4));
		assertEquals(Status.UNIT_FINISHED, Status.getStatusForUnit(2));
		assertNull(Status.getStatusForUnit(-1));
	}

	@Test
	void timestampsAreCutToTheMinute() throws Exception {
		try (Connection connection = DriverManager.getConnection("jdbc:postgresql://localhost:5432/netflow", "netflow", "netflow");
				ResultSet resultSet = connection.createStatement().executeQuery("SELECT TIMESTAMP '2019-05-01 13:45:27.5'")) {
			resultSet.next();
			// 13:45:27.5 is cut to 13:45:00.0 and returned as a string.
			assertEquals("2019-05-01 13:45:00.0", QueryUtil.getObjectFromResultSet(resultSet, Types.TIMESTAMP, 1, "g1"));
		}
	}
}
