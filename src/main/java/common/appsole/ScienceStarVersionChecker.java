/*
 * Decides, before installation continues, whether an existing ScienceStar installation blocks it.
 * init stores the DisposeData and, on Linux, stops the installer if a ScienceStar process is
 * running. doVesionChecker then detects an existing install, through the registry via the
 * ScienceStarLocalInfo held in DisposeData on Windows, or through an install-info file on Linux. A
 * detected install either goes through AutoUninstall, which can start AutoUninstallerDialog after
 * the user confirms, or ends with a warning and a Housekeeper shutdown.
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

public class ScienceStarVersionChecker implements IVersionChecker
{
	private DisposeData disposedata;
	public static String installedPath;
	private String installInfoFile;
	private ScienceStarLocalInfo linfo;
	/**
	 * Both flags are set by doVesionChecker.
	 */
	private boolean installedByEioXpack=false;
	private boolean hasSciencestarInstalled = false;
	
	public ScienceStarVersionChecker(DisposeData disposedata)
	{
	}
	
	public ScienceStarVersionChecker()
	{
	}
	
	/* (non-Javadoc)
	 * @see common.appsole.IVersionChecker#init(java.lang.Object)
	 */
	public void init(Object data)
	{
		disposedata = (DisposeData) data;
		checkIsScienceStarRunning();
	}
	
	private void checkIsScienceStarRunning()
    {
    	Log.writelog("check  that ScienceStar is running now");
    	// Only Linux is checked, and the check relies on pgrep through UserConfigInfo.
    	if(OsVersion.IS_LINUX && UserConfigInfo.getInstance().isScienceStarunning())
       	{
    		this.showWarningMessage(disposedata.langpackMap.getString("installer.isEIORuning.message"));
    		Housekeeper.getInstance().shutDown(0);
       	}
    }
	
	/* (non-Javadoc)
	 * @see common.appsole.IVersionChecker#doVesionChecker()
	 * 
	 */
	public void doVesionChecker()
	{
		if(OsVersion.IS_WINDOWS)
		{
			// DisposeData.localInfo must already hold a ScienceStarLocalInfo whose init has run,
			// so its ShellLink exists.
			linfo=(ScienceStarLocalInfo) this.disposedata.localInfo;
			if(linfo==null)
			{
				Log.writelog("ScienceStarVersionChecker doVerifyChecker(),ScienceStarLocalInfo null pointer,Error.");
				Housekeeper.getInstance().shutDown(-1);
			}
			hasSciencestarInstalled = this.linfo.hasEvermoreRegKey();
			if(hasSciencestarInstalled)
			{
				Log.writelog("EIOPerson is installed.");
				installedByEioXpack = linfo.isInstalledByEioXpack();
			}
		}
		if(OsVersion.IS_LINUX)
		{
			Map infoMap=disposedata.info.getInstallInfoMap();
			// The install-info path comes from the map entry keyed "1.31Linux"; the file merely
			// existing counts as installed.
			installInfoFile=(String)infoMap.get("1.31Linux");
			hasSciencestarInstalled = new File(installInfoFile).exists();
			if(hasSciencestarInstalled)
			{
				Log.writelog("ScienceStar is installed.");
				AutoUninstall();
			}
		}
		
		// On Windows, an eioXpack install goes to AutoUninstall, any other install gets a warning
		// and shutDown -1, and no install returns so installation continues.
		if(OsVersion.IS_WINDOWS){
			if(hasSciencestarInstalled && installedByEioXpack)
			{
				this.AutoUninstall();
				Housekeeper.getInstance().shutDown(-1);
			}
			
			if(hasSciencestarInstalled && !installedByEioXpack){
				showWarningMessage(disposedata.langpackMap.getString("installer.hasInstalled.message"));
				Housekeeper.getInstance().shutDown(-1);
	        }
		}
	}
	
	private void AutoUninstall()
	{
		// Uninstall is offered only when no InstallInfo.ini sits beside the installer and
		// disposelog.xml exists under the EIOXPACK_INFO_DIR variable; otherwise the plain warning
		// is shown.
		File checkFile = new File(DisposeData.getCurrentPath().concat(File.separator).concat("InstallInfo.ini"));
		if(!checkFile.exists())
		{
			File logFile = new File(this.disposedata.variables.getProperty("EIOXPACK_INFO_DIR").concat(File.separator)
					.concat("disposelog.xml"));
			if(logFile.exists())
			{
				ImageIcon icon=new ImageIcon(getClass().getResource("/res/warning.png"));
				DialogFactory dialog=new DialogFactory(null,disposedata.langpackMap.getString("installer.warning"),
					disposedata.langpackMap.getString("installer.hasInstalled.warning"),DialogFactory.INFORMATION_MESSAGE,
					DialogFactory.OK_CANCEL_OPTION,icon,this.disposedata.langpackMap);
				int res=dialog.showConfirmDialog();
				if(res==JOptionPane.YES_OPTION){
					Log.writelog("start uninstall ScienceStar.");
					// Checked again here, because a ScienceStar process may have started while the
					// dialog was open.
					this.checkIsScienceStarRunning();
					new AutoUninstallerDialog(this.disposedata).autoUninstaller();
				}
				// Declining ends the installer with code 0.
				if(res==JOptionPane.NO_OPTION)
					Housekeeper.getInstance().shutDown(0);
			}
			else
			{
				// without the log nothing can be removed
				showWarningMessage(disposedata.langpackMap.getString("installer.hasInstalled.message"));
				Housekeeper.getInstance().shutDown(-1);
			}
			// Reached after a Yes; the installer exits with -1.
			this.showWarningMessage(disposedata.langpackMap.getString("AutoUninstall.finish"));
			Housekeeper.getInstance().shutDown(-1);
		}
		else
		{
			showWarningMessage(disposedata.langpackMap.getString("installer.hasInstalled.message"));
			Housekeeper.getInstance().shutDown(-1);
		}
	}
	
	private void showWarningMessage(String message)
	{
	    // Every message uses the installer.hasInstalled.title caption, including the
	    // running-process and finish notices.
	    JOptionPane.showMessageDialog(null,message,disposedata.langpackMap.getString("installer.hasInstalled.title"),JOptionPane.WARNING_MESSAGE);
	}
	
	
}
