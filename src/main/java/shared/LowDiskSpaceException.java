/*
 * Checked exception that carries only a message, with no cause.
 */
package shared;

public class LowDiskSpaceException extends Exception{

	private static final long serialVersionUID = 1L;
	
	public LowDiskSpaceException(String message) {
		super(message);
	}
}
