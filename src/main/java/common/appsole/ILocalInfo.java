package common.appsole;

/**
 * This system's paths and the install record of one product;
 * common.appsole.&lt;AppName&gt;LocalInfo.
 */
public interface ILocalInfo {

	/** object is the DisposeData */
	public void init(Object object);

	public void buildProgramFilesDir();

	public void buildDefaultInstallPath();

	public void buildEioXpackGuidPath();

	public void buildSystemFontsPath();

	public void buildSystemDir();

	public void buildInstalledPath();

	public void buildInstalledSource();

	/** reads the version from InstallInfo.ini beside the program */
	public void buildAppVersion();

	public String getDefaultInstallPath();

	public String getInstalledPath();

	public String getInstallSource();

	public String getEioXpackGuidPath();

	public String getSystemFontsDir();

	public String getSystemDir();

	/** 1 EIOffice, 2 EIOReader, 4 EIOPerson, 8 ScienceStar */
	public int getAppType();

	/** writes the install record to the registry (Windows) */
	public boolean setRegInfo();
}
