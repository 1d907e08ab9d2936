/*
 * Builds a desktop shortcut for the installed program and gives it to the ShellLink library. The
 * shortcut points at the program's executable in the install path, and the install path and app
 * name are passed along too. A result other than 1, or any exception, is only logged, so the
 * caller carries on.
 */
package emo.inl.eioxpack.dispose;

import common.data.DisposeData;
import common.system.ShellLink;
import common.util.Log;

import java.io.File;

/**
 * Windows only: the desktop shortcut to the installed program, made by the ShellLink library.
 */
public class ShortcutCreator {
	private DisposeData idata;

	public ShortcutCreator(DisposeData idata) {
		this.idata = idata;
	}

	public void doCreateShortcuts() {
		String appName = idata.info.getAppName();
		String installPath = idata.getInstallPath();
		// For an app name "App" the link is <user.home>/Desktop/App.lnk, and the target is
		// <install path>/App.exe.
		String link = System.getProperty("user.home").concat(File.separator).concat("Desktop")
				.concat(File.separator).concat(appName).concat(".lnk");
		try {
			if (new ShellLink().CreateShortcut(link, installPath.concat(File.separator).concat(appName)
					.concat(".exe"), installPath, appName) != 1)
				Log.writelog("create shortcut " + link + " failed!");
		} catch (Exception e) {
			Log.writelog(e);
		}
	}
}
