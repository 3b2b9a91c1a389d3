/*
 * Checked exception with neither message nor cause; its type alone is the signal.
 */
package shared;

public class ShouldRemoveIndexException extends Exception {

	private static final long serialVersionUID = 1L;

	public ShouldRemoveIndexException() {
		super();
	}
}
