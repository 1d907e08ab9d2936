/*
 * Collects machine paths and previous-install records for the EIOReader installer, and writes its
 * registry entry. On Windows nearly every value comes from a ShellLink native wrapper created in
 * init, so init must run before any Windows query. On Linux the same values come from fixed paths
 * or from lines of /etc/Evermore/EIOReader/installinfo.cfg. Each build method fills a private
 * field that a matching getter returns; buildDefaultInstallPath and buildEioXpackGuidPath first
 * build programFileDir if it is still null. setRegInfo combines DisposeData values with
 * installSource and eioXpackGuidPath, so those builders should run before it.
 */
package common.appsole;

import common.data.DisposeData;
import common.data.SharedAttr;
import common.system.Housekeeper;
import common.system.ShellLink;
import common.util.Log;
import common.util.OsVersion;
import common.util.ParseIniFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class EIOReaderLocalInfo implements ILocalInfo {

	/**
	 * Null off Windows, and also if the ShellLink constructor threw; Windows calls made through it
	 * would then throw NullPointerException.
	 */
	private ShellLink mydll;

	private DisposeData disposedata;

	/**
	 * Each path stays null until its build method runs, except installSource, which starts as an
	 * empty string.
	 */
	private String systemFontsDir, systemDir, programFileDir,
			defaultInstallPath, installedPath,
	/**             记录安装来源目录             */
	installSource = "", eioXpackGuidPath;

	/**
	 * 表明EioReaderKey存在
	 */
	private static final int EVERMORE_KEY_EXISTS = 1;

	/**
	 * 写注册表成功返回值
	 */
	private static final int REG_WRITE_SUCCESS = 1;
	/**
	 * 写注册表不成功返回值
	 */
	private static final int REG_WRITE_UNSUCCESS = 0;
	
	/**
	 * The msFileLinked value that setRegInfo always writes.
	 */
	private static final String MS_FILE_UNLINKED = "0";

	/**
	 * JRE版本
	 */
	private static final String JRE_VERSION = "1.5.0_01";
	/**
	 * 以前EIOreader安装时安装程序的guid
	 */
	private String installedEioGuidPath;

	/**
	 * 新的安装程序版本号
	 */
	private String newEioVersion;

	/**
	 * 以前EIOReader的安装版本号
	 */
	private String oldEioVersion;

	/**
	 * 可以使用构造函数的形式代替初始化数据
	 * 
	 * @param object
	 */
	public void init(Object object) {
		this.disposedata = (DisposeData) object;

		if (OsVersion.IS_WINDOWS) {
			loadShellLinkDll();
		}
	}
	
	/**             判断注册表Evermore键是否存在，存在则是已安装过EioReader             */
	public boolean hasEvermoreRegKey() {
		// Counts as installed only when the native read returns exactly 1; any other value means
		// not installed.
		return (mydll.ReadEvermoreRegKey() == EIOReaderLocalInfo.EVERMORE_KEY_EXISTS);
	}

	/**
	 * 判断是否由eio安装eio阅读器省去卸载步骤
	 * 
	 * @return 如果为true 那么有eioXpack安装
	 */
	public boolean isInstalledByEioXpack() {
		String rtn = mydll.GetEvermoreRegValue("eioXpack");
		// Any non-empty eioXpack value counts as an eioXpack install. setInstalledEioGuidPath
		// reads the same value as a path.
		return (rtn.length() > 0);
	}

	/**
	 * 返回原始安装路径
	 */
	public String getInstalledPath() {
		return installedPath;
	}

	/**
	 * 构造原始安装目录 windows:读注册表获取安装目录 linux:读取安装记录文件
	 */
	public void buildInstalledPath() {
		if (OsVersion.IS_WINDOWS) {
			installedPath = mydll.GetEvermoreRegValue("install_dir");
			oldEioVersion = mydll.GetEvermoreRegValue("eio_version");
		} else {
			try {
				File files = new File(
						"/etc/Evermore/EIOReader/installinfo.cfg");
				if (files.exists()) {
					BufferedReader reader = new BufferedReader(new FileReader(
							files));
					installedPath = reader.readLine();
					oldEioVersion = reader.readLine();
					reader.close();
				}
			} catch (Exception e) {
				Log.writelog(e.getMessage());
				e.printStackTrace();
			}

		}
	}

	public String getOldInstallVersion() {
		return oldEioVersion;
	}

	private void loadShellLinkDll() {
		if (!OsVersion.IS_WINDOWS)
			return;
		try {
			mydll = new ShellLink();
		} catch (Exception e) {
			// Failure is only logged and mydll stays null; getMydll tries to create it again
			// later.
			Log.writelog(e.getMessage());
		}
	}

	public boolean setRegInfo() {
		String sVersion, sInstallPath, sJavahome, sJreVersion, sMsFileLinked, sEioXpackInfoDir, sInstallSource;

		sVersion = disposedata.getAppVersion();
		sInstallPath = disposedata.getInstallPath();
		// The Java home is the Jre folder inside the install path, e.g. D:\Apps\EIO gives
		// D:\Apps\EIO\Jre.
		sJavahome = sInstallPath == null ? null : sInstallPath.concat(File.separator).concat("Jre");
		sJreVersion = JRE_VERSION;
		sMsFileLinked = MS_FILE_UNLINKED;
		sEioXpackInfoDir = eioXpackGuidPath;
		sInstallSource = installSource;
		// sJavahome is null exactly when sInstallPath is, and sMsFileLinked is a constant, so this
		// test in effect checks version and install path. eioXpackGuidPath and installSource pass
		// through unchecked, even when null or empty.
		if (sVersion == null || sInstallPath == null || sJavahome == null
				|| sMsFileLinked == null) {
			String err = "writeEvermoreReg error, values error!\n"
					+ "sVersion=" + sVersion + "\n" + "sInstallPath="
					+ sInstallPath + "\n" + "sJavahome=" + sJavahome + "\n"
					+ "sJreVersion=" + sJreVersion + "\n" + "sMsFileLinked="
					+ sMsFileLinked + "\n";
			Log.writelog(err);
			return false;
		}

		Log.writelog("write EIOffice Reg. EIOffice version :" + sVersion
				+ " InstallPath :" + sInstallPath + " InstallSource :"
				+ installSource);
		// Returns true only when the native write returns 1; any other result gives false.
		return mydll.WriteEvermoreReg(sVersion, sInstallPath, sJavahome,
				sJreVersion, sMsFileLinked, sEioXpackInfoDir, sInstallSource) ==
				EIOReaderLocalInfo.REG_WRITE_SUCCESS;
	}

	public void buildSystemFontsPath() {
		if (OsVersion.IS_WINDOWS) {
			systemFontsDir = mydll.GetSystemFontsDir();
			// An empty native result is fatal: the method logs it and calls shutDown(-1). The
			// system and Program Files directories below follow the same rule.
			if (systemFontsDir.equals("")) {
				Log
						.writelog("could not get system font dir through windows native library");
				Housekeeper.getInstance().shutDown(-1);
			}
		} else {
			/* 需要根据系统动态寻找 */
			systemFontsDir = "/usr/X11R6/lib/X11/fonts/TrueType";
		}
	}

	public void buildSystemDir() {
		if (OsVersion.IS_WINDOWS) {
			systemDir = mydll.GetSystemDir();
			if (systemDir.equals("")) {
				Log
						.writelog("could not get system  dir through windows native library");
				Housekeeper.getInstance().shutDown(-1);
			}
		} else {
			/* 需要根据系统动态寻找 */
			systemDir = "/usr/lib";
		}
	}

	public void buildProgramFilesDir() {
		if (OsVersion.IS_WINDOWS) {
			programFileDir = mydll.GetProgramFilesDir();
			if (programFileDir.equals("")) {
				Log
						.writelog("could not get system ProgramFiles through windows native library");
				Housekeeper.getInstance().shutDown(-1);
			}
		} else {
			// Linux uses fixed paths here, not paths looked up from the system.
			programFileDir = "/usr/local";
		}
	}

	public void buildDefaultInstallPath() {
		if (programFileDir == null)
			buildProgramFilesDir();
		// Example: programFileDir C:\Program Files and app name App give C:\Program
		// Files\Evermore\App.
		defaultInstallPath = programFileDir.concat(File.separator).concat(
				"Evermore").concat(File.separator).concat(
				disposedata.info.getAppName());

	}

	/**
	 * 获取安装来源目录，如果为空，则取当前路径为候选
	 */
	public void buildInstalledSource() {
		if (OsVersion.IS_WINDOWS) {
			installSource = mydll.GetEvermoreRegValue("installSource");
			// An empty registry value falls back to the running installer's directory.
			if (installSource.equals("")) {
				installSource = DisposeData.getCurrentPath();
			}
		} else {
			try {
				File installInfo = new File(
						"/etc/Evermore/EIOReader/installinfo.cfg");
				if (installInfo.exists()) {
					BufferedReader reader = new BufferedReader(new FileReader(
							installInfo));
					// Skips the installed path, old version and GUID path lines. If the file has
					// fewer than four lines, readLine returns null and installSource becomes null.
					reader.readLine();
					reader.readLine();
					reader.readLine();
					installSource = reader.readLine();
					reader.close();
				} else {
					installSource = DisposeData.getCurrentPath();
				}
			} catch (Exception e) {
				Log.writelog(e.getMessage());
				e.printStackTrace();
			}
		}

	}

	public String getInstallSource() {
		return installSource;
	}

	/**
	 * 构造eioXpack信息目录路径
	 */
	public void buildEioXpackGuidPath() {
		if (OsVersion.IS_WINDOWS) {
			if (programFileDir == null)
				buildProgramFilesDir();
			// Windows example: C:\Program Files with serial id S gives C:\Program
			// Files\eioXpack\S. Linux always gives /etc/eioXpack/S.
			eioXpackGuidPath = programFileDir.concat(File.separator).concat(
					"eioXpack").concat(File.separator).concat(
					disposedata.info.getSerialId());
		} else {
			// linux系统保存在/etc/eioXpack/%serialid%下
			eioXpackGuidPath = "/etc".concat(File.separator).concat("eioXpack")
					.concat(File.separator).concat(
							disposedata.info.getSerialId());
		}
	}

	public String getSystemFontsPath() {
		return systemFontsDir;
	}

	/**
	 * 修改注册表Evermore下的msFileLinked
	 * 
	 * @param flag
	 * @return 1表示成功，0表示失败
	 */
	public int modifyRegMsFileLinkedFlag(String flag) {
		// Turns the native result into 1 or 0, so callers only ever see the two documented values.
		return (mydll.WriteRegMsFileLinked(flag) == EIOReaderLocalInfo.REG_WRITE_SUCCESS) ? EIOReaderLocalInfo.REG_WRITE_SUCCESS
				: EIOReaderLocalInfo.REG_WRITE_UNSUCCESS;
	}

	public static void main(String[] args) {

	}

	public ShellLink getMydll() {
		// Creates the wrapper on first use, even where init skipped it. If creation fails, this
		// still returns null.
		if (mydll == null) {
			try {
				mydll = new ShellLink();
			} catch (Exception e) {
				Log.writelog(e.getMessage());
			}
		}
		return mydll;
	}

	public String getDefaultInstallPath() {
		return defaultInstallPath;
	}

	public String getProgramFileDir() {
		return programFileDir;
	}

	public String getSystemFontsDir() {
		return systemFontsDir;
	}

	public String getSystemDir() {
		return systemDir;
	}

	public String getEioXpackGuidPath() {
		return eioXpackGuidPath;
	}

	/**
	 * 读取InstallInfo.ini中的MsFileLinked值：
	 * 值为'-1'或'1'时返回true，否则返回false
	 */
	public static boolean getIfMsFileLinked() {
		// Reads InstallInfo.ini from the running installer's directory, the same file that
		// buildAppVersion reads.
		ParseIniFile parseFile = new ParseIniFile(DisposeData
				.getCurrentPath().concat(File.separator).concat(
						"InstallInfo.ini"),
				"1");
		parseFile.readIniFile();
		String sMsFileLinked = parseFile.getValue("property",
				"MsFileLinked");
		if (sMsFileLinked.equals("-1")) {
			return true;
		}
		/**         检测是否为'1' *  */
		return sMsFileLinked.equals("1");
	}

	public void setInstalledEioGuidPath() {
		if (OsVersion.IS_WINDOWS) {
			installedEioGuidPath = mydll.GetEvermoreRegValue("eioXpack");
		} else {
			try {
				// This reader does not check that the file exists first: a missing file raises
				// FileNotFoundException, which is logged, and the field stays null.
				BufferedReader reader = new BufferedReader(new FileReader(
						"/etc/Evermore/EIOReader/installinfo.cfg"));
				reader.readLine();
				reader.readLine();
				installedEioGuidPath = reader.readLine();
				reader.close();
			} catch (Exception e) {
				Log.writelog(e.getMessage());
				e.printStackTrace();
			}
		}
	}

	public String getInstalledEioGuidPath() {
		return installedEioGuidPath;
	}

	public void buildAppVersion() {
		ParseIniFile parseFile = new ParseIniFile(DisposeData
				.getCurrentPath().concat(File.separator).concat(
						"InstallInfo.ini"),
				"1");
		parseFile.readIniFile();
		// version_code becomes both newEioVersion and, through setAppVersion, the app version that
		// setRegInfo later reads from DisposeData.
		newEioVersion = parseFile
				.getValue("property", "version_code");
		disposedata.setAppVersion(newEioVersion);
	}

	public String getNewInstallVersion() {
		return newEioVersion;
	}

	/**
	 * 返回安装类型
	 */
	public int getAppType() {
		return SharedAttr.EIOREADER;
	}
}
