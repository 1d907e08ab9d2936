/*
 * Decides whether an existing EIOReader install blocks this installation, and then warns, offers
 * an automatic uninstall, or calls Housekeeper's shutDown. init stores the shared DisposeData and
 * runs the Linux running-check, so it must come before doVesionChecker. On Windows, presence and
 * origin come from the EIOReaderLocalInfo in disposedata.localInfo, through its registry checks.
 * On Linux, presence means a file exists at the path taken from the install-info map.
 * AutoUninstall asks through an OK/Cancel confirm dialog before starting the uninstaller.
 */
package common.appsole;

import common.data.DisposeData;
import common.system.Housekeeper;
import common.ui.DialogFactory;
import common.util.Log;
import common.util.OsVersion;

import emo.inl.eioxpack.dispose.AutoUninstallerDialog;

import java.io.File;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class EIOReaderVersionChecker implements IVersionChecker {

	private DisposeData disposedata;

	public static String installedPath;

	private String installInfoFile;

	/**
	 * 本地系统信息对象
	 */
	private EIOReaderLocalInfo linfo;

	/**
	 * 判断是否由eiopack安装
	 */
	private boolean installedByEioXpack = false;

	/**
	 * 判断是否有EIOReader安装
	 */
	private boolean hasEIOReaderInstalled = false;

	/**
	 * The argument is not stored; disposedata stays null until init is called.
	 */
	public EIOReaderVersionChecker(DisposeData disposedata) {	
	}
	
	public EIOReaderVersionChecker() {

	}	

	/**
	 * 验证前需要初始化的工作
	 * 
	 * @param data
	 */
	public void init(Object data) {
		disposedata = (DisposeData) data;
		checkIsEIOReaderRunning();
	}

	/**
	 * 检查是否正在运行
	 */
	private void checkIsEIOReaderRunning() {
		/*
		 * 如果是linux系统并且正在运行那么提示用户并退出
		 */
		Log.writelog("check  that EIOReader is running now");
		if (OsVersion.IS_LINUX) {
			// Only Linux is checked, and it uses the reader-specific running flag.
			if (UserConfigInfo.getInstance().isEIOReaderRunning()) {

				this
						.showWarningMessage(disposedata.langpackMap
								.getString("installer.isEIORuning.message"));
				Housekeeper.getInstance().shutDown(0);

			}
		}
	}

	public void doVesionChecker() {
		if (OsVersion.IS_WINDOWS) {
			// The cast requires disposedata.localInfo to be an EIOReaderLocalInfo; any other type
			// throws ClassCastException.
			linfo = (EIOReaderLocalInfo) disposedata.localInfo;
			if (linfo == null) {
				Log
						.writelog("EIOReaderVersionChecker verifyEioVersion(),EIOReaderLocalInfo null pointer,Error.");
				Housekeeper.getInstance().shutDown(-1);
			}

			hasEIOReaderInstalled = linfo.hasEvermoreRegKey();
			if (hasEIOReaderInstalled) {
				Log.writelog("EIOReader is installed.");
				// Read only when the Evermore key exists, so the flag stays false when nothing is
				// installed.
				installedByEioXpack = linfo.isInstalledByEioXpack();
			}
		}
		if (OsVersion.IS_LINUX) {
			Map infoMap = disposedata.info.getInstallInfoMap();
			installInfoFile = (String) infoMap.get("1.31Linux");
			// The map value is used as a file path; a missing entry gives null, and new File(null)
			// throws NullPointerException.
			hasEIOReaderInstalled = new File(installInfoFile).exists();
			if (hasEIOReaderInstalled) {
				Log.writelog("EIOReader is installed.");
				AutoUninstall();				
			}
		}
		if (OsVersion.IS_WINDOWS) {
			// The checks split on installedByEioXpack: eioXpack installs go to AutoUninstall,
			// others get the warning. With nothing installed, the method returns normally.
			if (hasEIOReaderInstalled && installedByEioXpack) {
				AutoUninstall();
				Housekeeper.getInstance().shutDown(-1);
			}

			if (hasEIOReaderInstalled && !installedByEioXpack) {
				this
						.showWarningMessage(disposedata.langpackMap
								.getString("installer.hasInstalled.message"));
				Housekeeper.getInstance().shutDown(-1);
			}
		}
	}

	/*
	 * 检查是否由EIOPack安装，如果是提示是由EIOPack安装的是否删除，
	 * 如果用户选择否，非安装更新。
	 */
	private void AutoUninstall() {
		/*以前安装了eio那么不进行自动卸载，而是直接提示不能安装*/		
		File checkFile = new File(DisposeData.getCurrentPath().concat(
				File.separator).concat("InstallInfo.ini"));
		// An InstallInfo.ini beside the running installer leads straight to the warning and
		// shutDown(-1), with no uninstall offered.
		if (!checkFile.exists()) {
			File logFile = new File(disposedata.variables
					.getProperty("EIOXPACK_INFO_DIR").concat(File.separator)
					.concat("disposelog.xml"));
			// The confirm dialog is offered only when disposelog.xml exists under
			// EIOXPACK_INFO_DIR. Without it, the installed message and shutDown(-1) follow.
			if (logFile.exists()) {

				// The icon is loaded from the classpath root.
				ImageIcon warningIcon = new ImageIcon(this.getClass()
						.getResource("/res/warning.png"));
				DialogFactory dialogFactory = new DialogFactory(null,
						disposedata.langpackMap.getString("installer.warning"),
						disposedata.langpackMap
								.getString("installer.hasInstalled.warning"),
						DialogFactory.INFORMATION_MESSAGE,
						DialogFactory.OK_CANCEL_OPTION, warningIcon,
						disposedata.langpackMap);
				int res = dialogFactory.showConfirmDialog();

				// YES_OPTION is 0 and NO_OPTION is 1; any other result does neither and falls
				// through to the finish message. Unlike the EIOPerson checker, this does not
				// re-check whether the program is running before uninstalling.
				if (res == JOptionPane.YES_OPTION) {
					Log.writelog("start uninstall EIOReader.");
					new AutoUninstallerDialog(disposedata).autoUninstaller();
				}
				if (res == JOptionPane.NO_OPTION) {
					Housekeeper.getInstance().shutDown(0);
				}
			} else {
				// without the log nothing can be removed
				this.showWarningMessage(disposedata.langpackMap
						.getString("installer.hasInstalled.message"));
				Housekeeper.getInstance().shutDown(-1);
			}
			// Runs once either inner branch has returned, so the finish message and shutDown(-1)
			// follow the dialog path whatever was chosen.
			this.showWarningMessage(disposedata.langpackMap
					.getString("AutoUninstall.finish"));
			Housekeeper.getInstance().shutDown(-1);
		}else{
			this.showWarningMessage(disposedata.langpackMap
					.getString("installer.hasInstalled.message"));
			Housekeeper.getInstance().shutDown(-1);
		}

	}

	/**
	 * * 显示提示对话框 * @param str
	 */
	private void showWarningMessage(String str) {
		// Every warning uses the installer.hasInstalled.title text as its title, and the null
		// parent centres it on screen.
		JOptionPane.showMessageDialog(null, str, disposedata.langpackMap
				.getString("installer.hasInstalled.title"),
				JOptionPane.WARNING_MESSAGE);
	}

}
