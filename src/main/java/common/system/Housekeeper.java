package common.system;

/**
 * Ends the program. Every exit of the disposer goes through shutDown, so the exit code is the one
 * the caller gives.
 */
public class Housekeeper {
	private static final Housekeeper INSTANCE = new Housekeeper();

	private Housekeeper() {
	}

	public static Housekeeper getInstance() {
		return INSTANCE;
	}

	public void shutDown(int exitCode) {
		System.exit(exitCode);
	}
}
