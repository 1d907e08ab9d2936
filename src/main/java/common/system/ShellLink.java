package common.system;

import common.data.SharedAttr;

/**
 * Java side of the Windows native helper library (ShellLinkJni.dll). It is created only on
 * Windows, where the library reads and writes the Evermore registry keys and makes shortcuts.
 */
public class ShellLink {

	public ShellLink() {
		System.loadLibrary(SharedAttr.SHELL_LINK_LIB_NAME);
	}

	/** 1 when the Evermore registry key exists */
	public native int ReadEvermoreRegKey();

	/** the value of the Evermore registry key, "" when absent */
	public native String GetEvermoreRegValue(String name);

	/** 1 on success */
	public native int WriteEvermoreReg(String version, String installPath, String javaHome,
			String jreVersion, String msFileLinked, String eioXpackInfoDir, String installSource);

	public native String GetSystemFontsDir();

	public native String GetSystemDir();

	public native String GetProgramFilesDir();

	/** 1 on success */
	public native int WriteRegMsFileLinked(String flag);

	/** 1 on success */
	public native int SetSystemLinkFont(String fontValue);

	/** makes the shortcut file linkPath to target, started in workingDir; 1 on success */
	public native int CreateShortcut(String linkPath, String target, String workingDir, String description);
}
