/*
 * Gathers the machine-specific facts the ScienceStar installer needs. On Windows it gets them
 * through the native ShellLink wrapper and the Evermore registry values; elsewhere it uses fixed
 * Unix paths and the /etc/Evermore/ScienceStar/installinfo.cfg file. init must run first, because
 * it stores the DisposeData and, on Windows, creates the ShellLink that every registry and
 * directory query calls. Each build method fills a private field that its getter returns later, so
 * a getter yields null until its builder has run. buildAppVersion, buildEioXpackGuidPath and
 * buildInstalledSource supply values that setRegInfo writes back to the registry.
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

public class ScienceStarLocalInfo implements ILocalInfo
{
	/**
	 * Created only on Windows, by init or lazily by getMydll, and stays null otherwise, so the
	 * methods that call it directly need Windows.
	 */
	private ShellLink mydll;	
	private DisposeData disposedata;
	private String systemFontsDir;
	private String systemDir;
	private String programFileDir;
	private String defaultInstallPath;
	private String installedPath;
	private String installSource="";
	private String eioXpackGuidPath;
	/**
	 * Return codes compared with ShellLink results: ReadEvermoreRegKey gives 1 when the key
	 * exists, and both write calls give 1 on success.
	 */
	private static final int EVERMORE_KEY_EXISTS=1;
	private static final int REG_WRITE_SUCCESS=1;
	private static final int REG_WRITE_UNSUCCESS=0;
	private static final String MS_FILE_UNLINKED="0";
	/**
	 * Fixed JRE version that setRegInfo writes to the registry, independent of the JVM actually
	 * running the installer.
	 */
	private static final String JRE_VERSION="1.5.0_01";
	private String installedEioGuidPath;
	private String newEioVersion;
	private String oldEioVersion;
	
	
	/* (non-Javadoc)
	 * @see common.appsole.ILocalInfo#init(java.lang.Object)
	 */
	public void init(Object data)
	{
		disposedata = (DisposeData) data;
		if(OsVersion.IS_WINDOWS)
			loadShellLinkDll();
	}

	public boolean hasEvermoreRegKey()
	{
		// Only a native result of exactly 1 means the key exists; any other code is treated as
		// absent.
		int ret = mydll.ReadEvermoreRegKey();
		if(ret == EVERMORE_KEY_EXISTS)
			return true;
		else
			return false;
	}
	
	public boolean isInstalledByEioXpack()
	{
		// Any non-empty eioXpack registry value counts as an eioXpack install;
		// setInstalledEioGuidPath stores this same value.
		String rtn = mydll.GetEvermoreRegValue("eioXpack");
		if(rtn.length()>0)
			return true;
		else
			return false;
	}
	
	public String getInstalledPath()
	{
		return this.installedPath;
	}
	
	public void buildInstalledPath()
	{
		if(OsVersion.IS_WINDOWS){
			installedPath = mydll.GetEvermoreRegValue("install_dir");
			oldEioVersion = mydll.GetEvermoreRegValue("eio_version");
		}else{
			try
			{
				  File files = new File("/etc/Evermore/ScienceStar/installinfo.cfg");
				  if(files.exists()){
				    BufferedReader reader =new BufferedReader(new FileReader(files));
				    installedPath = reader.readLine();
				    oldEioVersion = reader.readLine();
				    reader.close();
				  }
			}
			catch(Exception e)
			{
				Log.writelog(e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	public String getOldInstallVersion(){
		return this.oldEioVersion;
	}
	/**
	 * use native lib in dll
	 */
	private void loadShellLinkDll()
	{
		if(!OsVersion.IS_WINDOWS)
			return;
		try
		{
			mydll = new ShellLink();
		}catch(Exception e)
		{
			Log.writelog(e.getMessage());
		}
	}
	
	/**
	 * set all tube logic value to windows registry
	 * those are : product version, product install path, java  version,ms file
	 * linked flag,eixXpack guid path.
	 */
	public boolean setRegInfo()
	{
		// The version comes from DisposeData, where buildAppVersion stores the version_code read
		// from InstallInfo.ini.
		String sVersion=disposedata.getAppVersion();
		String sInstallPath=disposedata.getInstallPath();
		// Java home is the install path plus Jre; for example, C:\Evermore\ScienceStar becomes
		// C:\Evermore\ScienceStar\Jre on Windows. A null install path stays null, so the check
		// below catches it.
		String sJavahome=sInstallPath==null ? null : sInstallPath.concat(File.separator).concat("Jre");
		String sJreVersion=JRE_VERSION;
		String sMsFileLinked=MS_FILE_UNLINKED;// initialize ms file linked flag as 0
		// set eioXpack guid info path
		String sEioXpackInfoDir=eioXpackGuidPath;
		
		String sInstallSource=installSource;// set installSource
		// A null version or install path aborts with a log listing the values, and nothing is
		// written to the registry.
		if(sVersion==null||sInstallPath==null||sJavahome==null||sMsFileLinked==null){
			String err="writeEvermoreReg error, values error!\n"+
									"sVersion="+sVersion+"\n"+
									"sInstallPath="+sInstallPath+"\n"+
									"sJavahome="+sJavahome+"\n"+
									"sJreVersion="+sJreVersion+"\n"+
									"sMsFileLinked="+sMsFileLinked+"\n";
			Log.writelog(err);
			return false;
		}
		Log.writelog("write EIOffice Reg. EIOffice version :" +sVersion+" InstallPath :"+sInstallPath +
				" InstallSource :"+installSource);
		int ret= mydll.WriteEvermoreReg(sVersion, sInstallPath, sJavahome, sJreVersion, sMsFileLinked
				, sEioXpackInfoDir,sInstallSource);
		// Reports success only when the native write returns 1.
		if(ret==REG_WRITE_SUCCESS)
			return true;
		else
			return false;
	}
	
	public void buildSystemFontsPath()
	{
		if(OsVersion.IS_WINDOWS){
			systemFontsDir=mydll.GetSystemFontsDir();
			// An empty native result is fatal: the installer calls Housekeeper shutDown with -1
			// instead of going on without a fonts directory.
			if(systemFontsDir.equals(""))
			{
				Log.writelog("could not get system font dir through windows native library");
				Housekeeper.getInstance().shutDown(-1);
			}
		}
		else{		
			// Non-Windows systems get fixed paths, with no check that they exist.
			systemFontsDir="/usr/X11R6/lib/X11/fonts/TrueType";
		}
		
	}
	
	public void buildSystemDir()
	{
		if(OsVersion.IS_WINDOWS){
			systemDir=mydll.GetSystemDir();
			if(systemDir.equals(""))
			{
				Log.writelog("could not get system  dir through windows native library");
				Housekeeper.getInstance().shutDown(-1);
			}
		}
		else{
			systemDir="/usr/lib";
		}
	}
	
	public void buildProgramFilesDir()
	{
		if(OsVersion.IS_WINDOWS){
			programFileDir=mydll.GetProgramFilesDir();
			if(programFileDir.equals(""))
			{
				Log.writelog("could not get system ProgramFiles through windows native library");
				Housekeeper.getInstance().shutDown(-1);
			}
		}
		else{
			programFileDir="/usr/local";
		}
		
	}
	
	public void buildDefaultInstallPath()
	{
		// Builds the program files directory on demand. Both branches give
		// programFileDir/Evermore/<app name>; for example, ScienceStar on non-Windows gives
		// /usr/local/Evermore/ScienceStar.
		if(programFileDir==null)
			buildProgramFilesDir();
		if(disposedata.info.getAppName().equals("ScienceStar"))
			defaultInstallPath=programFileDir.concat(File.separator).concat("Evermore").
				concat(File.separator).concat("ScienceStar");
		else
			defaultInstallPath=programFileDir.concat(File.separator).concat("Evermore").
			concat(File.separator).concat(disposedata.info.getAppName());
	}
	
	public void buildInstalledSource()
	{
		if(OsVersion.IS_WINDOWS){
			installSource = mydll.GetEvermoreRegValue("installSource");
			// An empty registry value falls back to the directory the installer runs from.
			if(installSource.equals(""))
			{
				installSource=DisposeData.getCurrentPath();
			}
		}else{
			try{
				  File installInfo = new File("/etc/Evermore/ScienceStar/installinfo.cfg");
				  if(installInfo.exists()){
					  BufferedReader reader =new BufferedReader(new FileReader(installInfo));
					  // Skips the first three lines (installed path, old version, eioXpack path),
					  // so the fourth line becomes the install source. A missing file falls back
					  // to the current path.
					  reader.readLine();
					  reader.readLine();
					  reader.readLine();
					  installSource = reader.readLine();
					  reader.close();
				  }else{
					  installSource=DisposeData.getCurrentPath();
				  }
			}catch(Exception e){
				Log.writelog(e.getMessage());
				e.printStackTrace();
		    }
		}
	}
	
	public String getInstallSource()
	{
		return installSource;
	}
	
	public void buildEioXpackGuidPath()
	{
		if(OsVersion.IS_WINDOWS)
		{
			if(programFileDir==null) 
				buildProgramFilesDir();
			// Joins the serial id under an eioXpack folder; for example, serial id S1 gives
			// /etc/eioXpack/S1 off Windows and <Program Files>\eioXpack\S1 on Windows.
			eioXpackGuidPath=programFileDir.concat(File.separator).concat("eioXpack").
			concat(File.separator).concat(disposedata.info.getSerialId());
		}
		else
		{
			eioXpackGuidPath="/etc".concat(File.separator).concat("eioXpack").
			concat(File.separator).concat(disposedata.info.getSerialId());	
		}
	}
	public String getSystemFontsPath()
	{
		return systemFontsDir;
	}
	
	public int modifyRegMsFileLinkedFlag(String flag)
	{
		// Collapses the native result to 1 or 0, so any code other than 1 becomes 0.
		int ret= mydll.WriteRegMsFileLinked(flag);
		if(ret==REG_WRITE_SUCCESS)
			return REG_WRITE_SUCCESS;
		else
			return REG_WRITE_UNSUCCESS;
	}
	
	public static void main(String[] args)
	{
	}
	
	public ShellLink getMydll()
	{
		// Creates the ShellLink on demand on any system. A constructor exception is only logged,
		// so the result can still be null.
		if(mydll==null)
		{
			try
			{
				mydll = new ShellLink();
			}catch(Exception e)
			{
				Log.writelog(e.getMessage());
			}
		}
		return mydll;
	}
	
	public String getDefaultInstallPath()
	{
		return this.defaultInstallPath;
	}
	
	public String getProgramFileDir()
	{
		return this.programFileDir;
	}
	
	public String getSystemFontsDir()
	{
		return this.systemFontsDir;
	}
	
	public String getSystemDir()
	{
		return this.systemDir;
	}
	
	public String getEioXpackGuidPath()
	{
		return this.eioXpackGuidPath;
	}

	public static boolean getIfMsFileLinked()
	{
		// Reads MsFileLinked from InstallInfo.ini in the installer's directory: "1" gives true,
		// "0" gives false, and "-1" is also treated as linked, giving true.
		ParseIniFile parseFile=new ParseIniFile(DisposeData.getCurrentPath().concat(File.separator)+
				"InstallInfo.ini","1");
		parseFile.readIniFile();
		String sMsFileLinked = parseFile.getValue("property", "MsFileLinked");
		if (!sMsFileLinked.equals("-1"))
			return sMsFileLinked.equals("1");
		else
			return true;
	}
	
	public void setInstalledEioGuidPath()
	{
		if(OsVersion.IS_WINDOWS){
			installedEioGuidPath =mydll.GetEvermoreRegValue("eioXpack");
		}
		else
		{
			try
			{
			   // Opens the file without an existence check, unlike buildInstalledPath. A missing
			   // file ends in the logged exception and leaves the field unchanged.
			   BufferedReader reader =new BufferedReader(new FileReader("/etc/Evermore/ScienceStar/installinfo.cfg"));
			   reader.readLine();
			   reader.readLine();
			   installedEioGuidPath = reader.readLine();
			   reader.close();
			}
			catch(Exception e)
			{
				Log.writelog(e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	public String getInstalledEioGuidPath()
	{
		return installedEioGuidPath;
	}
	
	public void buildAppVersion(){
		// Reads version_code from InstallInfo.ini beside the installer and pushes it into
		// DisposeData, where setRegInfo picks it up.
		ParseIniFile parseFile=new ParseIniFile(DisposeData.getCurrentPath().concat(File.separator)+
				"InstallInfo.ini","1");
		parseFile.readIniFile();
		this.newEioVersion = parseFile.getValue("property", "version_code");
		disposedata.setAppVersion(newEioVersion);
	}
	
	public String getNewInstallVersion(){
		return newEioVersion;
	}

	@Override
	public int getAppType()
	{
		return SharedAttr.SCIENCESTAR;
	}
}
