package shared;

import java.sql.Date;

/**
 * One unit of migration, keyed by node type, view, grain and date, with its row count and a
 * delete-first flag.
 */
public class NextMigrationUnit {
	private NodeType nodeType;
	private View view;
	private String grain;
	private Date date;
	private boolean shouldDeleteFirst;
	private long rowCount;

	/**
	 * The argument order puts rowCount before shouldDeleteFirst, the reverse of the field order.
	 * Both a long and a boolean parameter sit here, so a swap would not compile.
	 */
	public NextMigrationUnit(NodeType nodeType, View view, String grain, Date date, long rowCount,
			boolean shouldDeleteFirst) {
		this.nodeType = nodeType;
		this.view = view;
		this.grain = grain;
		this.date = date;
		this.shouldDeleteFirst = shouldDeleteFirst;
		this.rowCount = rowCount;
	}

	/**
	 * @return the nodeType
	 */
	public NodeType getNodeType() {
		return nodeType;
	}

	/**
	 * @param nodeType the nodeType to set
	 */
	public void setNodeType(NodeType nodeType) {
		this.nodeType = nodeType;
	}

	/**
	 * @return the view
	 */
	public View getView() {
		return view;
	}

	/**
	 * @param view the view to set
	 */
	public void setView(View view) {
		this.view = view;
	}

	/**
	 * @return the grain
	 */
	public String getGrain() {
		return grain;
	}

	/**
	 * @param grain the grain to set
	 */
	public void setGrain(String grain) {
		this.grain = grain;
	}

	/**
	 * @return the date
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * @param date the date to set
	 */
	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * @return the shouldDeleteFirst
	 */
	public boolean shouldDeleteFirst() {
		return shouldDeleteFirst;
	}

	/**
	 * @param shouldDeleteFirst the shouldDeleteFirst to set
	 */
	public void setShouldDeleteFirst(boolean shouldDeleteFirst) {
		this.shouldDeleteFirst = shouldDeleteFirst;
	}

	/**
	 * @return the rowCount
	 */
	public long getRowCount() {
		return rowCount;
	}

	/**
	 * @param rowCount the rowCount to set
	 */
	public void setRowCount(long rowCount) {
		this.rowCount = rowCount;
	}
}
