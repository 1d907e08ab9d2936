package common.system;

/**
 * Ends the program with the exit code the caller gives.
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
