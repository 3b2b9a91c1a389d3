/*
 * Shows a spinner on one console line, redrawn every 400 ms with one of four glyphs followed by a
 * settable message. It runs until threadFlag is cleared or the thread is interrupted.
 */
package shared.util;

/**
 *
 * This class is responsible for displaying spinning animation of the migration process
 *
 */
public class LoadingAnimationThread implements Runnable {
	private String lastLine = "";
	/**
	 * anim selects the frame. The default case resets it to 0, so frames cycle through 0 to 3.
	 */
	private byte anim;

	/**
	 * volatile, so a value set from another thread is seen by the run loop.
	 */
	private volatile Boolean threadFlag = true; // Determines if a thread is alive
    private String message = "";

	public LoadingAnimationThread() {

	}

	public void print(final String line) {
		// If the previous line was longer, it is blanked first. For example, after a 30-character
		// line, 30 spaces are printed so a 20-character line leaves no stale characters.
		if (lastLine.length() > line.length()) {
			String temp = "";
			for (int i = 0; i < lastLine.length(); i++) {
				temp = new StringBuilder(temp).append(" ").toString();
			}
			if (temp.length() > 1) {
                System.out.print(new StringBuilder("\r").append(temp).toString());
			}
		}

	    System.out.print(new StringBuilder("\r").append(line).toString());
		lastLine = line;
	}

	public void animate() {
		switch (anim) {
		case 1:
			print(new StringBuilder("[ \\ ]").append(message).toString());
			break;

		case 2:
			print(new StringBuilder("[ | ]").append(message).toString());
			break;

		case 3:
			print(new StringBuilder("[ / ]").append(message).toString());
			break;

		default:
			anim = 0;
			print(new StringBuilder("[ - ]").append(message).toString());
			break;

		}
		anim++;
	}

	@Override
	public void run() {
		try {
			while (threadFlag && !Thread.interrupted()) {
				animate();
				Thread.sleep(400L);
			}
		} catch (InterruptedException e) {
		}
	}

	public Boolean getThreadFlag() {
		return threadFlag;
	}

	public void setThreadFlag(final Boolean threadFlag) {
		this.threadFlag = threadFlag;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(final String message) {
		this.message = message;
	}
}
