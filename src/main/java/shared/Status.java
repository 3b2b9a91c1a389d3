/*
 * Unit and group constants reuse the codes 0 to 3, so a code alone does not name one constant.
 * Lookup is split by kind, and a code outside 0 to 3 returns null.
 */
package shared;

public enum Status {
	UNIT_IDLE(0), UNIT_STARTED(1), UNIT_FINISHED(2), UNIT_IGNORED(3), GROUP_IDLE(0), GROUP_STARTED(1), GROUP_FINISHED(2), GROUP_IGNORED(3);

	private int statusCode;

	private Status(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public static Status getStatusForGroup(int statusCode) {
		switch (statusCode) {
		case 0:
			return GROUP_IDLE;
		case 1:
			return GROUP_STARTED;
		case 2:
			return GROUP_FINISHED;
		case 3:
			return GROUP_IGNORED;
		default:
			return null;
		}
	}

	/**
	 * getStatusCode on the result gives back the argument; for example 2 gives UNIT_FINISHED.
	 */
	public static Status getStatusForUnit(int statusCode) {
		switch (statusCode) {
		case 0:
			return UNIT_IDLE;
		case 1:
			return UNIT_STARTED;
		case 2:
			return UNIT_FINISHED;
		case 3:
			return UNIT_IGNORED;
		default:
			return null;
		}
	}
}
