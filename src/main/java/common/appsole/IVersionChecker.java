package common.appsole;

/**
 * Checks at start whether a copy is installed already; common.appsole.&lt;AppName&gt;VersionChecker.
 */
public interface IVersionChecker {

	/** data is the DisposeData */
	public void init(Object data);

	public void doVesionChecker();
}
