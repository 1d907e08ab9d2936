package common.appsole;

import common.data.DisposeData;
import common.util.FileExecutor;
import common.util.Log;
import common.util.OsVersion;

import java.io.File;

/**
 * ScienceStar's file association. On Windows it is made and undone by native/Associate.exe beside
 * the program; on Linux the linkscript that PreFinishConfig.executeScript runs makes it, so there
 * is nothing to do here.
 */
public class ScienceStarAssociate {

	public static void installLink() {
		associate("-install");
	}

	public static void uninstallLink() {
		associate("-uninstall");
	}

	private static void associate(String flag) {
		if (!OsVersion.IS_WINDOWS)
			return;
		String command = DisposeData.getCurrentPath().concat(File.separator).concat("native")
				.concat(File.separator).concat("Associate.exe");
		if (!new File(command).exists()) {
			Log.writelog(command + " not exitst!");
			return;
		}
		new FileExecutor().executeCommand(new String[] { command, flag }, new String[2]);
	}
}
