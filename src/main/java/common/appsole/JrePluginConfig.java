/*
 * Points the Java plugin at the installed JRE and EIOffice.jar. On Linux it rewrites
 * deployment.properties under /root/.java/deployment. On Windows it runs a given command with
 * -install or -uninstall. The DisposeData constructor takes the install path from the data; the
 * no-argument one uses a fixed Windows-style path.
 */
package common.appsole;

import common.data.DisposeData;
import common.util.FileExecutor;
import common.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Date;

public class JrePluginConfig {

	/**
	 * Fixed to the root user's home, whoever runs the installer.
	 */
	private static final String DEPLOYMENT_FILE = "/root/.java/deployment/deployment.properties";

	private String installpath;

	DisposeData idata;

	public JrePluginConfig(DisposeData idata) {

		this.idata = idata;

		installpath = idata.getInstallPath();
	}

	public JrePluginConfig() {

		installpath = "c:\\eio";
	}

	/**
	 * On Linux the plugin is set up only through the deployment file.
	 */
	public void configPluginLinux() {

		configDeployment();
	}

	public void unConfigPlugin() {
	}

	private void configDeployment() {

		String szLineSep = System.getProperty("line.separator");

		String szSysDate = new Date().toString();

		// read deployment.properties
		File depfile = new File(DEPLOYMENT_FILE);

		StringBuffer sbbody = new StringBuffer();

		StringBuffer eiobody = new StringBuffer();

		// With install path /opt/eio the block becomes four keys: path=/opt/eio/Jre, osname=Linux,
		// osarch=i386 and args=-classpath\=/opt/eio/EIOffice.jar, where the backslash escapes the
		// properties "=".
		eiobody.append("deployment.javapi.jre.1.5.0_01.path="
				.concat(installpath).concat(File.separator).concat("Jre"));

		eiobody.append(szLineSep);

		eiobody.append("deployment.javapi.jre.1.5.0_01.osname=Linux");

		eiobody.append(szLineSep);

		eiobody.append("deployment.javapi.jre.1.5.0_01.osarch=i386");

		eiobody.append(szLineSep);

		eiobody.append("deployment.javapi.jre.1.5.0_01.args=-classpath\\="
				.concat(installpath.concat(File.separator).concat(
						"EIOffice.jar")));
		eiobody.append(szLineSep);

		// A new file gets a comment header, default deployment keys and both JRE section markers
		// before the block.
		if (!depfile.exists()) {

			depfile.getParentFile().mkdirs();

			sbbody.append("#deployment.properties");

			sbbody.append(szLineSep);

			sbbody.append("#".concat(szSysDate));

			sbbody.append(szLineSep);

			sbbody.append("deployment.version=1.5.0");

			sbbody.append(szLineSep);

			sbbody.append("deployment.capture.mime.types=true");

			sbbody.append(szLineSep);

			sbbody.append("deployment.browser.path=/usr/bin/mozilla");

			sbbody.append(szLineSep);

			sbbody.append("#Java Web Start jre's");

			sbbody.append(szLineSep);

			sbbody.append("#".concat(szSysDate));

			sbbody.append(szLineSep);

			sbbody.append("#Java Plugin jre's");

			sbbody.append(szLineSep);

			sbbody.append("#".concat(szSysDate));

			sbbody.append(szLineSep);

			sbbody.append(eiobody);
		} else {
			try {

				BufferedReader br = new BufferedReader(new InputStreamReader(
						new FileInputStream(depfile)));
				String line = br.readLine();
				while (line != null) {

					// Lines are rejoined with the platform separator, which the later index
					// searches for szLineSep depend on.
					sbbody.append(line);
					sbbody.append(szLineSep);
					line = br.readLine();

				}
				br.close();

				// add custom jre

				int nContains = sbbody.indexOf("#Java Plugin jre's");

				// Without the plugin marker, a new marker, a date line and the block are appended
				// at the end.
				if (nContains == -1) {

					sbbody.append("#Java Plugin jre's");

					sbbody.append(szLineSep);

					sbbody.append("#".concat(szSysDate));

					sbbody.append(szLineSep);

					sbbody.append(eiobody.toString());

				} else {

					// When EIOffice.jar is absent after the marker, the block goes before the first
					// "deployment." key after the marker. When it is present, the old block, from
					// its path key to the end of the line naming EIOffice.jar, is replaced.
					int eioJarIndex = sbbody.indexOf("EIOffice.jar", nContains);

					int start = sbbody.indexOf("deployment.", nContains);

					if (eioJarIndex == -1) {

						if (start != -1)

							sbbody.insert(start, eiobody);
						else

							sbbody.append(eiobody.toString());
					} else {

						// Replacement starts at the last path key before EIOffice.jar and ends
						// after the line break following it, so a block written earlier is
						// replaced rather than repeated.
						start = sbbody.lastIndexOf("deployment.javapi.jre.1.5.0_01.path", eioJarIndex);

						sbbody.replace(start, sbbody.indexOf(szLineSep, eioJarIndex) + szLineSep.length(),
								eiobody.toString());
					}
				}
			} catch (Exception e) {

				e.printStackTrace();
			}

		}

		try {

			// The file is written in full, replacing its previous contents.
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(DEPLOYMENT_FILE)));
			bw.write(sbbody.toString());
			bw.close();
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	public void unConfigDeployment() {
	}

	/**
	 * bInstall true runs szAxCmd with -install, false with -uninstall; either way a missing
	 * command file is only logged.
	 */
	public void configPluginWin(boolean bInstall, String szAxCmd) {

		String[] strs = new String[2];

		FileExecutor fe = new FileExecutor();

		if (bInstall == true) {

			// execute command with -install

			Log.writelog("Config java plugin with EIOffice.");

			File file = new File(szAxCmd);

			if (!file.exists()) {

				System.out.println(szAxCmd.concat(" not exists!"));

				Log.writelog(szAxCmd.concat(" not exitst!"));

				return;
			}

			String[] cmd = { szAxCmd, "-install" };

			fe.executeCommand(cmd, strs);

			return;
		}

		try {

			// execute command with -uninstall
			File file = new File(szAxCmd);

			if (!file.exists()) {

				System.out.println(szAxCmd.concat(" not exists!"));

				Log.writelog(szAxCmd.concat(" not exitst!"));

				return;
			}

			String[] cmd = { szAxCmd, "-uninstall" };

			fe.executeCommand(cmd, strs);
		} catch (Exception e) {

			e.printStackTrace();

			Log.writelog(e.getMessage());
		}

	}

	/**
	 * Uses the no-argument constructor, so the Linux deployment file gets the fixed default path.
	 */
	public static void main(String[] args) {

		new JrePluginConfig().configPluginLinux();
	}
}
