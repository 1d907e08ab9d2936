/*
 * Decides whether an existing EIOPerson install blocks this installation, and then warns, offers
 * an automatic uninstall, or calls Housekeeper's shutDown. init stores the shared DisposeData and
 * runs the Linux running-check, so it must come before doVesionChecker, which reads disposedata
 * throughout. On Windows, presence and origin come from the EIOPersonLocalInfo in
 * disposedata.localInfo. On Linux, presence means a file exists at the path taken from the
 * install-info map. AutoUninstall then picks between the feedback dialog, the uninstaller and a
 * plain warning, based on two files on disk.
 */
package common.appsole;

import common.data.DisposeData;
import common.system.Housekeeper;
import common.ui.FeedbackDialog;
import common.util.Log;
import common.util.OsVersion;

import emo.inl.eioxpack.dispose.AutoUninstallerDialog;

import java.io.File;
import java.util.Map;

import javax.swing.JOptionPane;

public class EIOPersonVersionChecker implements IVersionChecker {

	private DisposeData disposedata;

	public static String installedPath;

	private String installInfoFile;

	/**
	 * 本地系统信息对象
	 */
	private EIOPersonLocalInfo linfo;

	/**
	 * 判断是否由eiopack安装
	 */
	private boolean installedByEioXpack = false;

	/**
	 * 判断是否有EIOPerson安装
	 */
	private boolean hasEIOPersonInstalled = false;
	
	/**
	 * The argument is not stored; disposedata stays null until init is called.
	 */
	public EIOPersonVersionChecker(DisposeData disposedata) {
		
	}
	
	public EIOPersonVersionChecker() {

	}

	/**
	 * 验证前需要初始化的工作
	 * 
	 * @param data
	 */
	public void init(Object data) {
		disposedata = (DisposeData) data;
		checkIsEIOPersonRunning();
	}

	/**
	 * 检查是否正在运行
	 */
	private void checkIsEIOPersonRunning() {
		/*
		 * 如果是linux系统并且正在运行那么提示用户并退出
		 */
		Log.writelog("check  that EIOPerson is running now");
		// Only Linux is checked, so on other systems init just stores the data.
		if (OsVersion.IS_LINUX) {
			if (UserConfigInfo.getInstance().isEIORunning()) {

				this
						.showWarningMessage(disposedata.langpackMap
								.getString("installer.isEIORuning.message"));
				Housekeeper.getInstance().shutDown(0);

			}
		}
	}

	public void doVesionChecker() {
		if (OsVersion.IS_WINDOWS) {
			// The cast requires disposedata.localInfo to be an EIOPersonLocalInfo; any other type
			// throws ClassCastException.
			linfo = (EIOPersonLocalInfo) disposedata.localInfo;
			if (linfo == null) {
				Log
						.writelog("EIOPersonVersionChecker verifyEioVersion(),EIOReaderLocalInfo null pointer,Error.");
				Housekeeper.getInstance().shutDown(-1);
			}

			// The eioXpack origin is read only when the registry key exists, so
			// installedByEioXpack stays false for a machine without EIOPerson.
			hasEIOPersonInstalled = linfo.hasEvermoreRegKey();
			if (hasEIOPersonInstalled) {
				Log.writelog("EIOPerson is installed.");
				installedByEioXpack = linfo.isInstalledByEioXpack();				
			}
		} 
		if(OsVersion.IS_LINUX){
			Map infoMap = disposedata.info.getInstallInfoMap();
			// The map value is used directly as a file path; a missing entry gives null, and new
			// File(null) throws NullPointerException.
			installInfoFile = (String) infoMap.get("1.31Linux");
			hasEIOPersonInstalled = new File(installInfoFile).exists();
			if (hasEIOPersonInstalled) {
				Log.writelog("EIOPerson is installed.");
				AutoUninstall();			
			}
		}
		if(OsVersion.IS_WINDOWS){
			// The two Windows checks split on installedByEioXpack: an eioXpack install goes to
			// AutoUninstall, any other install gets the warning. With nothing installed, neither
			// runs and the method returns normally.
			if (hasEIOPersonInstalled && installedByEioXpack) {
				AutoUninstall();
				Housekeeper.getInstance().shutDown(-1);
			}

			if (hasEIOPersonInstalled && !installedByEioXpack) {
				this
						.showWarningMessage(disposedata.langpackMap
								.getString("installer.hasInstalled.message"));
				Housekeeper.getInstance().shutDown(-1);
			}
		}
    }	
	/* 检查是否由EIOPack安装，如果是提示是由EIOPack安装的是否删除， 如果用户选择否，非安装更新。 */

	private void AutoUninstall() {
		/*
		 * 以前安装了eio那么不进行自动卸载，而是直接提示不能安装
		 */
		File checkFile = new File(DisposeData.getCurrentPath().concat(
				File.separator).concat("InstallInfo.ini"));
		// The check looks for InstallInfo.ini in the running installer's directory, and the
		// uninstall path is taken only when it is absent.
		if (!checkFile.exists()) {
			File logFile = new File(disposedata.variables
					.getProperty("EIOXPACK_INFO_DIR").concat(File.separator)
					.concat("disposelog.xml"));
			if (logFile.exists()) {

				// A result of 0 starts the uninstall and 1 calls shutDown(0); any other value does
				// neither and falls through to the finish message below.
				int res = FeedbackDialog.showFeedbackDialog(disposedata);

				if (res == 0) {
					Log.writelog("start uninstall EIOPerson.");
					/* 如果选择自动卸载那么需要将EIO的是否正在运行检查一遍 */
					checkIsEIOPersonRunning();
					new AutoUninstallerDialog(disposedata).autoUninstaller();
				}
				if (res == 1) {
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

	/** * 显示提示对话框 * @param str */
	private void showWarningMessage(String str) {
		// Every warning uses the installer.hasInstalled.title text as its title, whatever the
		// message. The null parent centres the dialog on screen.
		JOptionPane.showMessageDialog(null, str, disposedata.langpackMap
				.getString("installer.hasInstalled.title"),
				JOptionPane.WARNING_MESSAGE);
	}	

}
