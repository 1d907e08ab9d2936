/*
 * Finds the source the EIOffice install came from. On Windows it reuses the value the parent class
 * builds. Elsewhere it reads the fourth line of the Linux install record, or takes the program's
 * current path when that file is absent. getInstallSource only returns the field, so
 * buildInstalledSource must run first.
 */
package common.appsole;

import common.data.DisposeData;
import common.data.SharedAttr;
import common.util.Log;
import common.util.OsVersion;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * EIOffice: the same as EIOPerson, which installs as EIOffice, but with its own install source,
 * line 4 of /etc/Evermore/EIOffice/installinfo.cfg on Linux.
 */
public class EIOfficeLocalInfo extends EIOPersonLocalInfo {

	private String installSource = "";

	public void buildInstalledSource() {
		if (OsVersion.IS_WINDOWS) {
			super.buildInstalledSource();
			// This class overrides getInstallSource, so the parent's value is copied here for the
			// override to return it.
			installSource = super.getInstallSource();
			return;
		}
		try {
			File installInfo = new File("/etc/Evermore/EIOffice/installinfo.cfg");
			if (installInfo.exists()) {
				BufferedReader reader = new BufferedReader(new FileReader(installInfo));
				// The first three lines are skipped. With fewer than four lines, readLine gives
				// null and installSource becomes null.
				reader.readLine();
				reader.readLine();
				reader.readLine();
				installSource = reader.readLine();
				reader.close();
			} else {
				installSource = DisposeData.getCurrentPath();
			}
		} catch (Exception e) {
			// A failure is only logged and keeps the earlier value.
			Log.writelog(e.getMessage());
		}
	}

	public String getInstallSource() {
		return installSource;
	}

	public int getAppType() {
		return SharedAttr.EIOFFICE;
	}
}
