/*
 * Collects install information for the EIOPERSON type: the build and set methods fill fields that
 * the getters return. On Windows the values come from the native ShellLink wrapper, through
 * registry reads and writes. Elsewhere they come from fixed paths and from lines of
 * installinfo.cfg files under /etc. init must run first, since it sets disposedata, which the
 * default-path, eioXpack, registry-write and version steps read. It also creates the ShellLink,
 * but only on Windows.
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

public class EIOPersonLocalInfo
    implements ILocalInfo {
  //variable defined
  private ShellLink mydll;
  /**
   * Set by init through a cast of its argument, so anything other than a DisposeData makes init
   * throw ClassCastException.
   */
  private DisposeData disposedata;
  private String systemFontsDir;
  private String systemDir;
  private String programFileDir;
  private String defaultInstallPath;
  private String installedPath;
  /**
   * Starts as an empty string, so setRegInfo writes an empty install source if
   * buildInstalledSource has not run.
   */
  private String installSource = "";
  private String eioXpackGuidPath;
  /**
   * Native result of ReadEvermoreRegKey that hasEvermoreRegKey treats as the key being present.
   */
  private static final int EVERMORE_KEY_EXISTS = 1;
  /**
   * modifyRegMsFileLinkedFlag returns this for a native result of 1 and REG_WRITE_UNSUCCESS for
   * any other value.
   */
  private static final int REG_WRITE_SUCCESS = 1;
  private static final int REG_WRITE_UNSUCCESS = 0;
  /**
   * Passed by setRegInfo as the MsFileLinked registry value. modifyRegMsFileLinkedFlag writes a
   * different flag later.
   */
  private static final String MS_FILE_UNLINKED = "0";
  private static final String JRE_VERSION = "1.5.0_01";//the jre we used in eioperson.
  private String installedEioGuidPath;
  private String newEioVersion;
  private String oldEioVersion;

  public EIOPersonLocalInfo() {
  }


  /**
   * On other systems mydll stays null, and only getMydll creates a ShellLink there.
   */
  public void init(Object o) {
    disposedata = (DisposeData) o;

    if (OsVersion.IS_WINDOWS) {
      loadShellLinkDll();
    }
  }

  public boolean hasEvermoreRegKey() {
    return this.mydll.ReadEvermoreRegKey() == EVERMORE_KEY_EXISTS;
  }
  /**
   *
   * @return boolean
   */
  public boolean isInstalledByEioXpack() {
    // Any non-empty value under eioXpack counts as installed by eioXpack.
    String rtn = mydll.GetEvermoreRegValue("eioXpack");
    return rtn.length() > 0;
  }
  /**
   *
   * @return String
   */
  public String getInstalledPath() {
    return installedPath;
  }

  /**
   * On Linux the first line of installinfo.cfg is the install path and the second the version. If
   * the file is absent both fields keep their previous values, and a read error is logged.
   */
  public void buildInstalledPath() {
    if (OsVersion.IS_WINDOWS) {
      installedPath = mydll.GetEvermoreRegValue("install_dir");
      oldEioVersion = mydll.GetEvermoreRegValue("eio_version");
    } else {
      try {
        File files = new File("/etc/Evermore/EIOffice/installinfo.cfg");
        if (files.exists()) {
          BufferedReader reader = new BufferedReader(new FileReader(files));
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

  public String getOldInstallVersion(){
      return oldEioVersion;
  }

  private void loadShellLinkDll() {
    if (!OsVersion.IS_WINDOWS) {
      return;
    }
    try {
      // A failing constructor leaves mydll null, and the failure is only logged.
      mydll = new ShellLink();
    } catch (Exception e) {
      Log.writelog(e.getMessage());
    }
  }
  /**
   *
   * @return boolean
   */
  public boolean setRegInfo() {

    String sVersion = disposedata.getAppVersion();
    String sInstallPath = disposedata.getInstallPath();
    String sJavahome = sInstallPath == null ? null : sInstallPath.concat(File.separator).concat("Jre");
    String sJreVersion = JRE_VERSION;
    String sMsFileLinked = MS_FILE_UNLINKED;
    String sEioXpackInfoDir = eioXpackGuidPath;
    String sInstallSource = installSource;
    // Returns false without writing when the version or the install path is null. buildAppVersion
    // and the install path of disposedata must be filled first. Success means the native write
    // returned exactly 1.
    if (null == sVersion || null == sInstallPath
        || null == sJavahome
        || null == sMsFileLinked) {
      //Log information sVersion or sInstallPath or sJavahome value is null!
      String err = new StringBuilder("writeEvermoreReg error, values error!\n")
          .append("sVersion=").append(sVersion).append("\n").append(
              "sInstallPath=").append(sInstallPath).append("\n")
          .append("sJavahome=")
          .append(sJavahome).append("\n").append("sJreVersion=").append(
            sJreVersion)
          .append("\n")
          .append("sMsFileLinked=").append(sMsFileLinked).append("\n")
          .toString();
      Log.writelog(err);
      return false;
    }

    Log.writelog(new StringBuilder("write EIOffice Reg. ")
                 .append("EIOffice version :").append(
                     sVersion).append(
                     " InstallPath :").append(sInstallPath).append(" InstallSource :").append(installSource).toString());
    return mydll.WriteEvermoreReg(sVersion, sInstallPath, sJavahome,
                                  sJreVersion,
                                  sMsFileLinked, sEioXpackInfoDir,
                                  sInstallSource) ==
        REG_WRITE_SUCCESS;

  }

  public void buildSystemFontsPath() {
    if (OsVersion.IS_WINDOWS) {
      systemFontsDir = mydll.GetSystemFontsDir();
      // An empty directory from the native call is logged and ends the process through Housekeeper
      // with status -1. The same check guards systemDir and programFileDir below.
      if(systemFontsDir.equals("")){
        Log.writelog("could not get system font dir through windows native library");
        Housekeeper.getInstance().shutDown(-1);
      }
    } else {
      systemFontsDir = "/usr/X11R6/lib/X11/fonts/TrueType";
    }
  }

  public void buildSystemDir(){
    if (OsVersion.IS_WINDOWS) {
      systemDir = mydll.GetSystemDir();
      if(systemDir.equals("")){
        Log.writelog("could not get system  dir through windows native library");
        Housekeeper.getInstance().shutDown(-1);
      }
    } else {
      systemDir = "/usr/lib";
    }
  }

  public void buildProgramFilesDir(){
    if (OsVersion.IS_WINDOWS) {
      programFileDir = mydll.GetProgramFilesDir();
      if(programFileDir.equals("")){
        Log.writelog("could not get system ProgramFiles through windows native library");
        Housekeeper.getInstance().shutDown(-1);
      }
    } else {
      programFileDir = "/usr/local";
    }
  }

  /**
   * Fills programFileDir first if it is still null, then appends a fixed parent folder and a
   * product folder. The app name EIOPerson maps to the folder EIOffice, and any other app name is
   * used as the folder name unchanged.
   */
  public void buildDefaultInstallPath(){
    if(null == programFileDir){
      buildProgramFilesDir();
    }
    if(disposedata.info.getAppName().equals("EIOPerson")){
        defaultInstallPath = programFileDir.concat(File.separator).concat("Evermore")
                .concat(File.separator).concat("EIOffice");
    }else{
        defaultInstallPath = programFileDir.concat(File.separator).concat("Evermore")
                .concat(File.separator).concat(disposedata.info.getAppName());
    }
  }
  /**
   * On Windows an empty registry value falls back to the current path. On Linux the fourth line of
   * EIOPerson/installinfo.cfg is the source, a missing file gives the current path, and a read
   * error keeps the previous value.
   */
  public void buildInstalledSource(){
    if(OsVersion.IS_WINDOWS){
       installSource = mydll.GetEvermoreRegValue("installSource");
       if (installSource.equals("")) {
           installSource = DisposeData.getCurrentPath();
       }
    }else{ //linux
      try {
            File installInfo = new File(
                "/etc/Evermore/EIOPerson/installinfo.cfg");
            if (installInfo.exists()) {
                BufferedReader reader = new BufferedReader(new
                    FileReader(installInfo));
                reader.readLine();
                reader.readLine();
                reader.readLine();
                installSource = reader.readLine();
                reader.close();
            }else{
                installSource = DisposeData.getCurrentPath();
            }
        } catch (Exception e) {
            Log.writelog(e.getMessage());
            e.printStackTrace();
        }
    }

  }
  public String getInstallSource(){
    return installSource;
  }

  /**
   * Serial id S1 gives /etc/eioXpack/S1 on Linux, or programFileDir/eioXpack/S1 on Windows, where
   * programFileDir is filled first if it is still null.
   */
  public void  buildEioXpackGuidPath(){
    if(OsVersion.IS_WINDOWS){
      if(null == programFileDir){
        buildProgramFilesDir();
      }
      eioXpackGuidPath = programFileDir.concat(File.separator)
                                            .concat("eioXpack")
                                            .concat(File.separator)
                                            .concat(disposedata.info.getSerialId());

    }else{
      eioXpackGuidPath = "/etc".concat(File.separator)
      .concat("eioXpack")
      .concat(File.separator)
      .concat(disposedata.info.getSerialId());


    }
  }

  /**
   *
   * @return String
   */
  public String getSystemFontsPath() {
    return systemFontsDir;
  }

  /**
   *
   * @return int
   */
  public int modifyRegMsFileLinkedFlag(String flag) {
    return mydll.WriteRegMsFileLinked(flag) == REG_WRITE_SUCCESS ? REG_WRITE_SUCCESS: REG_WRITE_UNSUCCESS;
  }

  public static void main(String[] args) {

  }

  /**
   * @return ShellLink
   */
  public ShellLink getMydll() {
    // Creates the ShellLink lazily, so callers on any system get one unless the constructor fails,
    // in which case null is returned.
    if(null == mydll){
      try {
        mydll = new ShellLink();
      } catch (Exception e) {
        Log.writelog(e.getMessage());
      }
    }
    return mydll;
  }

  /**
   * @return String
   */
  public String getDefaultInstallPath() {
    return defaultInstallPath;
  }

  public String getProgramFileDir(){
    return programFileDir;
  }

  /**
   * return the value of systemFontsDir attribute.
   * @return String
   */
  public String getSystemFontsDir(){
    return systemFontsDir;
  }

  /**
   * return the value of systemDir attribute.
   * @return String
   */
  public String getSystemDir(){
    return systemDir;
  }

  /**
   * @return String
   */
  public String getEioXpackGuidPath() {
    return eioXpackGuidPath;
  }

  /**
   * @return boolean
   */
  public static boolean getIfMsFileLinked() {

    // Reads MsFileLinked from section property of InstallInfo.ini in the current path. The values
    // -1 and 1 both give true, and any other value gives false.
    ParseIniFile parseFile = new ParseIniFile(DisposeData.getCurrentPath().
                                              concat(File.separator).
                                              concat("InstallInfo.ini"), "1");
    parseFile.readIniFile();
    String sMsFileLinked = parseFile.getValue("property", "MsFileLinked");

    if (sMsFileLinked.equals( "-1") )
      return true;
    else
      return sMsFileLinked.equals("1");
  }

  /**
   * On Linux the third line of EIOPerson/installinfo.cfg holds the eioXpack guid path. A missing
   * file makes the reader throw, so the field keeps its previous value and the error is logged.
   */
  public void setInstalledEioGuidPath(){
    if(OsVersion.IS_WINDOWS){
        installedEioGuidPath = mydll.GetEvermoreRegValue("eioXpack");
    }else{
        try {
            BufferedReader reader = new BufferedReader(new FileReader(
                "/etc/Evermore/EIOPerson/installinfo.cfg"));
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

  /**
   * version_code from InstallInfo.ini becomes both newEioVersion and the DisposeData app version
   * that setRegInfo writes, so this must run before setRegInfo.
   */
  public void buildAppVersion() {
    ParseIniFile parseFile = new ParseIniFile(DisposeData.getCurrentPath().
                                              concat(File.separator).
                                              concat("InstallInfo.ini"), "1");
    parseFile.readIniFile();
    newEioVersion = parseFile.getValue("property", "version_code");
    disposedata.setAppVersion(newEioVersion);
  }

  public String getNewInstallVersion(){
    return newEioVersion;
  }

  /**
   * Fixed type value that DelEioOtherFile branches on to pick which paths to remove.
   */
  public int getAppType(){
    return SharedAttr.EIOPERSON;
  }

}
