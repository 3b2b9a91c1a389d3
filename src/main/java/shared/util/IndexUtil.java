package shared.util;

import java.sql.Date;

/**
 *
 * Utility class that is used for getting index names
 *
 */
public class IndexUtil {
	/**
	 * e.g. grain "DAY" and 2019-05-01 give "netflow_DAY_20190501".
	 */
	public static String getIndexName(final String grain, final Date date) {
		return new StringBuilder("netflow_").append(grain).append("_").append(DateUtil.getDateAsStringWithoutDashes(date)).toString();
	}
}
