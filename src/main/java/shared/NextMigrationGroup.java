package shared;

import java.sql.Date;

/**
 * One migration group, keyed by grain and date, with its status.
 */
public class NextMigrationGroup {
	private String grain;
	private Date date;
	private Status status;

	public NextMigrationGroup(String grain, Date date, Status status) {
		this.grain = grain;
		this.date = date;
		this.status = status;
	}

	/**
	 * @return the grain
	 */
	public String getGrain() {
		return grain;
	}

	/**
	 * @return the date
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * @return the status
	 */
	public Status getStatus() {
		return status;
	}
}
