/*
 * Checks, before installing, whether an EIOffice copy is already present and whether the package
 * being installed may replace it, calling Housekeeper shutDown whenever it may not. init must run
 * first: it stores the DisposeData and, on Linux, stops if EIOffice or its file converter is
 * running. doVesionChecker then calls verifyEioVersion, which detects an installed copy from
 * Windows registry data or Linux install-info files and reads its version string. AutoUninstall
 * splits the old and new version strings into dot-separated fields, compares them and offers to
 * remove the old copy. The parsed fields are instance state that these steps fill in order and
 * share.
 */
package common.appsole;

import org.apache.regexp.RE;

import common.data.DisposeData;
import common.system.Housekeeper;
import common.ui.BidiDialogFactory;
import common.ui.DialogFactory;
import common.util.Log;
import common.util.OsVersion;

import emo.inl.eioxpack.dispose.AutoUninstallerDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * 防止低版本覆盖安装;产品升级
 * 
 */
public class EIOfficeVersionChecker implements IVersionChecker {

	private DisposeData disposedata;

	/**
	 * Set by setOldInstallVersionInfo, from the first line of the 1.31 install-info file on Linux
	 * or from the local info on Windows.
	 */
	public static String installedPath;

	/**
	 * Dot-separated tokens of the installed version, filled by setOldInstallVersionInfo and read
	 * by initEachVersionNumber.
	 */
	private String[] oldinstallVersion; // 已安装eioffice版本号
	private String[] newInstallVersion; // 新的eioffice版本号

	// old版本信息
	private int oldBigVersionNumber;
	/**
	 * Fields for both versions are filled by initEachVersionNumber. Token 0 is the big version, 1
	 * the character version, 2 the build (all parsed as ints), 3 the kind/area text, and later
	 * tokens go to the specialties, limit, patch-package or patch field.
	 */
	private int oldCharacterVersionNumber;
	private int oldBuildVersionNumber;
	private String oldKindAreaNumber;
	private String oldSpecialtiesVersionNumber;
	private String oldLimitVersionNumber;
	private String oldPatchPackageNumber;
	private int oldPatchNumber;
	// new版本信息
	private int newBigVersionNumber;
	private int newCharacterVersionNumber;
	private int newBuildVersionNumber;
	private String newKindAreaNumber;
	private String newSpecialtiesVersionNumber;
	private String newLimitVersionNumber;
	private String newPatchPackageNumber;
	private int newPatchNumber;

	/**
	 * Set only to true, by verifyEioVersion on Linux, when the matching install-info file exists;
	 * nothing here resets them.
	 */
	public static boolean IS_EIO_VERSINON_131 = false;
	public static boolean IS_EIO_VERSINON_124 = false;
	private String installInfoFile131;
	private String installInfoFile124;

	private EIOfficeLocalInfo linfo;
	private boolean installedByEioXpack = false;
	private boolean hasEioInstalled = false;

	private String oldVersion;
	/**
	 * Set when either version string matches the extended-version pattern; AutoUninstall refuses
	 * to continue when it is set.
	 */
	private boolean isVersionExtend = false;

	/**
	 * The argument is not stored; disposedata is assigned only in init.
	 */
	public EIOfficeVersionChecker(DisposeData disposeData) {
	}

	public EIOfficeVersionChecker() {
	}

	public void init(Object object) {

		// The object must be a DisposeData, or the cast throws.
		disposedata = (DisposeData) object;

		checkIsEIORunning();
	}

	private void checkIsEIORunning() {

		Log.writelog("check  that EIO is running now");

		// The running check applies only on Linux; Windows skips it.
		if (OsVersion.IS_LINUX
				&& (UserConfigInfo.getInstance().isEIORunning() || UserConfigInfo
						.getInstance().isEIOFileConvertRunning())) {

			showWarningMessage(disposedata.langpackMap
					.getString("installer.isEIORuning.message"));

			Housekeeper.getInstance().shutDown(0);
		}
	}

	// 获取已安装的 eioffice信息
	private void verifyEioVersion() {

		if (OsVersion.IS_WINDOWS) {

			// A null localInfo logs an error and calls shutDown(-1) before the registry query
			// below.
			linfo = (EIOfficeLocalInfo) disposedata.localInfo;

			if (linfo == null) {

				Log
						.writelog("EIOffcieVersionChecker verifyEioVersion(),EIOfficeLocalInfo null pointer,Error.");
				Housekeeper.getInstance().shutDown(-1);
			}

			// On Windows an installed copy is recognised by its registry key, and only then is its
			// installer type read.
			hasEioInstalled = linfo.hasEvermoreRegKey();

			if (hasEioInstalled) {

				Log.writelog("EIOffice is installed.");

				installedByEioXpack = linfo.isInstalledByEioXpack();
			}
		}

		if (OsVersion.IS_LINUX) {

			// 多版本兼容性检查
			Map infoMap = disposedata.info.getInstallInfoMap();
			// The info map is keyed by release name; each value is the path of the install-info
			// file that release leaves behind.
			installInfoFile124 = (String) infoMap.get("1.24Linux");
			installInfoFile131 = (String) infoMap.get("1.31Linux");

			File installinfoFile_124 = new File(installInfoFile124);
			File installinfoFile_131 = new File(installInfoFile131);
			// hasEioInstalled is assigned inside each condition, so after both tests it holds the
			// result for the 1.31 file.
			if (hasEioInstalled = installinfoFile_124.exists()) {

				Log.writelog("1.24 EIOffice is installed.");
				IS_EIO_VERSINON_124 = true;
			}
			if (hasEioInstalled = installinfoFile_131.exists()) {

				Log.writelog("1.3 EIOffice is installed.");
				IS_EIO_VERSINON_131 = true;
			}
		}

		// 获取已安装eioffice信息
		if (!disposedata.info.getAppVersion().equals("1.24"))
			setOldInstallVersionInfo();
	}

	/**
	 * Windows: a copy installed by EioXpack goes to AutoUninstall, and any other copy gets a
	 * warning and shutDown(-1).
	 */
	public void doVesionChecker() {

		Log.writelog("check EIOffice version");

		verifyEioVersion();

		if (OsVersion.IS_WINDOWS) {

			if (hasEioInstalled && installedByEioXpack) {

				Log.writelog("the installed project is java.");

				AutoUninstall();
			}

			if (hasEioInstalled && !installedByEioXpack) {

				showWarningMessage(disposedata.langpackMap
						.getString("installer.hasInstalled.message"));

				Housekeeper.getInstance().shutDown(-1);
			}
		}

		if (OsVersion.IS_LINUX) {

			// 多版本兼容性检查
			if (!disposedata.info.getAppVersion().equals("1.24")) {

				// A non-1.24 installer is blocked by a 1.24 copy and routes a 1.31 copy to
				// AutoUninstall; a 1.24 installer is blocked by either.
				if (IS_EIO_VERSINON_124) {

					showWarningMessage(disposedata.langpackMap
							.getString("installer.hasInstalled.message"));

					Housekeeper.getInstance().shutDown(0);
				}

				if (IS_EIO_VERSINON_131) {

					AutoUninstall();
				}
			} else if (IS_EIO_VERSINON_124 || IS_EIO_VERSINON_131) {

				showWarningMessage(disposedata.langpackMap
						.getString("installer.hasInstalled.message"));

				Housekeeper.getInstance().shutDown(-1);
			}

			// 删除快捷方式
			File desktopFile = new File("/root/.gnome-desktop");
			// Deleted only when the path is a regular file, not a directory.
			if (desktopFile.exists() && desktopFile.isFile())
				desktopFile.delete();
		}
	}

	// 已安装的为java版
	private void AutoUninstall() {

		// 判断InstallInfo.ini是否存在.
		// Auto uninstall is considered only when InstallInfo.ini exists in the current path.
		File installInfo = new File(DisposeData.getCurrentPath().concat(File.separator).concat("InstallInfo.ini"));

		// Without InstallInfo.ini in the current path, nothing is compared and no uninstall is
		// offered.
		if (installInfo.exists()) {

			// Identical old and new version strings end the check quietly, so reinstalling the
			// same version is allowed.
			if (oldVersion.equals(((EIOfficeLocalInfo) disposedata.localInfo)
					.getNewInstallVersion())) {

				return;
			}

			setNewInstallVersionInfo();

			if (isVersionExtend) {

				showWarningMessage(disposedata.langpackMap
						.getString("installer.hasInstalled.message"));

				Housekeeper.getInstance().shutDown(0);
			}

			// Needs both token arrays; initEachVersionNumber parses them without catching errors.
			initEachVersionNumber();

			boolean needAutoUninstall = versionAnalysis();

			File file = new File(disposedata.variables
					.getProperty("EIOXPACK_INFO_DIR").concat(File.separator)
					.concat("disposelog.xml"));

			// The removal prompt is shown only when the old install left disposelog.xml in
			// EIOXPACK_INFO_DIR.
			if (needAutoUninstall && file.exists()) {

				ImageIcon icon = new ImageIcon(getClass().getResource(
						"/res/warning.png"));

				// 支持从右到左显示布局
				if (disposedata.getVariable("ISO3_LANG").equals("ara")
						|| disposedata.getVariable("ISO3_LANG").equals("uig")) {

					// 阿拉伯语、维语
					BidiDialogFactory dialog = new BidiDialogFactory(
							null,
							disposedata.langpackMap
									.getString("installer.warning"),
							disposedata.langpackMap
									.getString("installer.hasInstalled.warning"),
							DialogFactory.INFORMATION_MESSAGE,
							DialogFactory.OK_CANCEL_OPTION, icon);

					int res = dialog.showConfirmDialog();

					// Yes rechecks that EIOffice is not running, then removes the old copy; No
					// shuts down; any other result leaves the installer running.
					if (res == JOptionPane.YES_OPTION) {

						Log.writelog("start bidi autoUninstall");

						checkIsEIORunning();

						new AutoUninstallerDialog(disposedata).autoUninstaller();
					}

					if (res == JOptionPane.NO_OPTION)
						Housekeeper.getInstance().shutDown(0);
				} else {

					DialogFactory dialog = new DialogFactory(
							null,
							disposedata.langpackMap
									.getString("installer.warning"),
							disposedata.langpackMap
									.getString("installer.hasInstalled.warning"),
							DialogFactory.INFORMATION_MESSAGE,
							DialogFactory.OK_CANCEL_OPTION, icon,
							disposedata.langpackMap);

					int res = dialog.showConfirmDialog();

					if (res == JOptionPane.YES_OPTION) {

						Log.writelog("start autoUninstall");

						checkIsEIORunning();

						new AutoUninstallerDialog(disposedata).autoUninstaller();
					}

					if (res == JOptionPane.NO_OPTION)
						Housekeeper.getInstance().shutDown(0);
				}
			}
		}
	}

	/**
	 * 设置已安装的eioffice版本号信息
	 */
	private void setOldInstallVersionInfo() {

		// Reads the old version string, flags extended versions, trims a trailing six-character
		// segment and tokenizes the rest into oldinstallVersion.
		BufferedReader reader = null;

		try {
			// 多版本兼容性检查
			if (OsVersion.IS_LINUX && new File(installInfoFile131).exists()) {

				reader = new BufferedReader(new FileReader(new File(
						installInfoFile131)));

				// The install-info file holds the install path on its first line and the version
				// on its second.
				installedPath = reader.readLine();

				oldVersion = reader.readLine();
				reader.close();
			}

			if (OsVersion.IS_WINDOWS) {

				installedPath = linfo.getInstalledPath();

				oldVersion = linfo.getMydll().GetEvermoreRegValue("eio_version");
			}

			// A missing version leaves oldinstallVersion null.
			if (oldVersion == null) {

				Log.writelog("EIOffice has not installed!");
				return;
			}

			// 判断是否为扩展版本号
			RE re = new RE("(.*\\.\\d\\.\\d\\.)|(\\.(\\w|\\s){6})");

			// The pattern matches either a dot, digit, dot, digit, dot sequence or a dot followed
			// by six word or space characters anywhere in the string.
			if (re.match(oldVersion))
				isVersionExtend = true;

			// 截取版本号主体部分
			re = new RE("(\\d\\.\\d\\.\\d{4}\\..+?\\.(\\w|\\s){6})|(\\d\\.\\d\\.\\d{4}\\..+)");

			String versionBody = null;

			// Example: "2.1.0123.CN.GE05" has no six-character tail, so the second alternative
			// matches the whole string, the last segment ".GE05" has length 5 and is kept, and the
			// tokens become 2, 1, 0123, CN, GE05.
			if (re.match(oldVersion)) {

				versionBody = re.getParen(0);

				int index = versionBody.lastIndexOf(".");

				int length = versionBody.substring(index).length();

				// A length of 7 means a dot plus six characters, the segment that is cut off.
				if (length == 7)
					versionBody = versionBody.substring(0, index);
			} else
				versionBody = oldVersion;

			StringTokenizer st = new StringTokenizer(versionBody, ".");

			int index = 0;

			oldinstallVersion = new String[st.countTokens()];

			while (st.hasMoreTokens())
				oldinstallVersion[index++] = st.nextToken().trim();
		} catch (Exception e) {

			Log.writelog(e.getMessage());

			e.printStackTrace();
		}
	}

	/**
	 * 比较版本号
	 */
	private void analysisGEVersion() {

		// Specialties tokens are two letters plus two digits. For old "GE05" and new "GE07" the
		// letters match and 7 > 5, so installation continues; new "GE05" or lower, or other
		// letters, triggers a warning and shutDown(0).
		String engCharWithOld = oldSpecialtiesVersionNumber.substring(0, 2);

		String engCharWithNew = newSpecialtiesVersionNumber.substring(0, 2);

		int intWithOld = Integer.parseInt(oldSpecialtiesVersionNumber
				.substring(2, 4));

		int intWithNew = Integer.parseInt(newSpecialtiesVersionNumber
				.substring(2, 4));

		if (engCharWithNew.equals(engCharWithOld)) {

			if (intWithNew <= intWithOld) {

				showWarningMessage(disposedata.langpackMap
						.getString("installer.hasInstalled.message"));

				Housekeeper.getInstance().shutDown(0);
			}

		} else {

			showWarningMessage(disposedata.langpackMap
					.getString("installer.hasInstalled.message"));

			Housekeeper.getInstance().shutDown(0);
		}
	}

	/**
	 * 比较大, 小版本号 和 build号
	 */
	private void analysisGeneralVersion() {

		// The kind/area tokens must be equal. Then, with old 2.1.123 and new 2.0.500, the big
		// numbers tie and 1 > 0 rejects; with new 3.0.0 no test rejects, because every later test
		// needs old big >= new big.
		if (!oldKindAreaNumber.equals(newKindAreaNumber)) {

			showWarningMessage(disposedata.langpackMap
					.getString("installer.hasInstalled.message"));

			Housekeeper.getInstance().shutDown(0);
		}

		if (oldBigVersionNumber > newBigVersionNumber) {

			showWarningMessage(disposedata.langpackMap
					.getString("installer.hasInstalled.message"));

			Housekeeper.getInstance().shutDown(0);
		}

		if (oldBigVersionNumber >= newBigVersionNumber) {

			if (oldCharacterVersionNumber > newCharacterVersionNumber) {

				showWarningMessage(disposedata.langpackMap
						.getString("installer.hasInstalled.message"));

				Housekeeper.getInstance().shutDown(0);
			}
		}

		if (oldBigVersionNumber >= newBigVersionNumber) {

			if (oldCharacterVersionNumber >= newCharacterVersionNumber) {

				if (oldBuildVersionNumber > newBuildVersionNumber) {

					showWarningMessage(disposedata.langpackMap
							.getString("installer.hasInstalled.message"));

					Housekeeper.getInstance().shutDown(0);
				}
			}
		}
	}

	// 返回true: 可自动卸载
	private boolean versionAnalysis() {

		// A limit, patch-package or patch token in either version triggers a warning and
		// shutDown(0).
		if (oldLimitVersionNumber != null || oldPatchPackageNumber != null
				|| oldPatchNumber != 0 || newLimitVersionNumber != null
				|| newPatchPackageNumber != null || newPatchNumber != 0) {

			showWarningMessage(disposedata.langpackMap
					.getString("installer.hasInstalled.message"));

			Housekeeper.getInstance().shutDown(0);
		}

		// Both versions must carry a specialties token or neither must; a mixed pair is rejected.
		if (oldSpecialtiesVersionNumber != null
				&& newSpecialtiesVersionNumber != null)
			analysisGEVersion();
		else if (oldSpecialtiesVersionNumber == null
				&& newSpecialtiesVersionNumber == null)
			analysisGeneralVersion();
		else {

			showWarningMessage(disposedata.langpackMap
					.getString("installer.hasInstalled.message"));

			Housekeeper.getInstance().shutDown(0);
		}

		// True is returned whenever the method returns; rejected cases go through shutDown(0).
		return true;
	}

	/**
	 * 获取新的eioffice信息
	 */
	private void setNewInstallVersionInfo() {

		try {

			// Same parsing as setOldInstallVersionInfo, applied to the installer's own version.
			String newVersion = ((EIOfficeLocalInfo) disposedata.localInfo).getNewInstallVersion();

			RE re = new RE("(.*\\.\\d\\.\\d\\.)|(\\.(\\w|\\s){6})");

			if (re.match(newVersion))
				isVersionExtend = true;

			re = new RE("(\\d\\.\\d\\.\\d{4}\\..+?\\.(\\w|\\s){6})|(\\d\\.\\d\\.\\d{4}\\..+)");

			if (re.match(newVersion)) {

				newVersion = re.getParen(0);

				int index = newVersion.lastIndexOf(".");

				int length = newVersion.substring(index).length();

				if (length == 7)
					newVersion = newVersion.substring(0, index);
			}

			// When the body pattern does not match, the whole string is tokenized.
			StringTokenizer st = new StringTokenizer(newVersion, ".");

			int index = 0;

			newInstallVersion = new String[st.countTokens()];

			while (st.hasMoreTokens())
				newInstallVersion[index++] = st.nextToken().trim();
		} catch (Exception e) {

			Log.writelog(e.getMessage());

			e.printStackTrace();
		}
	}

	// 根据数组内容,初始化每一个版本细节号
	private void initEachVersionNumber() {

		// Each array needs at least four tokens, and the first three must be decimal, so "0123"
		// becomes 123; a failure here throws.
		Log.writelog("parse oldInstallVersion and newinstallVersion");

		// ----old----
		oldBigVersionNumber = Integer.parseInt(oldinstallVersion[0]);
		oldCharacterVersionNumber = Integer.parseInt(oldinstallVersion[1]);
		oldBuildVersionNumber = Integer.parseInt(oldinstallVersion[2]);
		oldKindAreaNumber = oldinstallVersion[3];

		for (int i = 4; i < oldinstallVersion.length; i++) {

			if (oldinstallVersion[i] == null)
				continue;

			// Tokens are tried in order: "SP" anywhere gives the patch package, four characters
			// give specialties, a first character other than A, B, T or L is parsed as the patch
			// number, and the rest are the limit. Examples: "SP1", "GE05", "3", "B1".
			if (oldinstallVersion[i].contains("SP"))
				oldPatchPackageNumber = oldinstallVersion[i];
			else if (oldinstallVersion[i].length() == 4)
				oldSpecialtiesVersionNumber = oldinstallVersion[i];
			else if (oldinstallVersion[i].charAt(0) != 'A'
					&& oldinstallVersion[i].charAt(0) != 'B'
					&& oldinstallVersion[i].charAt(0) != 'T'
					&& oldinstallVersion[i].charAt(0) != 'L')
				oldPatchNumber = Integer.parseInt(oldinstallVersion[i]);
			else
				oldLimitVersionNumber = oldinstallVersion[i];
		}

		// ----new----
		newBigVersionNumber = Integer.parseInt(newInstallVersion[0]);
		newCharacterVersionNumber = Integer.parseInt(newInstallVersion[1]);
		newBuildVersionNumber = Integer.parseInt(newInstallVersion[2]);
		newKindAreaNumber = newInstallVersion[3];

		for (int i = 4; i < newInstallVersion.length; i++) {

			if (newInstallVersion[i] == null)
				continue;

			if (newInstallVersion[i].contains("SP"))
				newPatchPackageNumber = newInstallVersion[i];
			else if (newInstallVersion[i].length() == 4)
				newSpecialtiesVersionNumber = newInstallVersion[i];
			else if (newInstallVersion[i].charAt(0) != 'A'
					&& newInstallVersion[i].charAt(0) != 'B'
					&& newInstallVersion[i].charAt(0) != 'T'
					&& newInstallVersion[i].charAt(0) != 'L')
				newPatchNumber = Integer.parseInt(newInstallVersion[i]);
			else
				newLimitVersionNumber = newInstallVersion[i];
		}
	}

	/**
	 * 显示带ok按钮的警告框
	 */
	private void showWarningMessage(String info) {

		// The title comes from the language pack; the dialog blocks until dismissed.
		JOptionPane.showMessageDialog(null, info,disposedata.langpackMap
				.getString("installer.hasInstalled.title"),
				JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Runs versionAnalysis on an instance whose disposedata was never set.
	 */
	public static void main(String[] args) {

		new EIOfficeVersionChecker(null).versionAnalysis();
	}
}
