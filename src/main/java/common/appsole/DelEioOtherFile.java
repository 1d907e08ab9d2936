/*
 * Removes what an installation leaves behind when it is uninstalled, picking the set of paths by
 * the application type in the DisposeData's local info: the reader type, the two office types, or
 * any other type. delFile is the main entry point. For office types it first runs
 * delMultiuserCreateFile and deletePatchFiles, which read lists kept under System, and only then
 * deletes System through delteCommonDir, so that order must be kept. handleGnomePref and
 * handleDesktopLink are separate public steps for file associations and the desktop shortcut. Each
 * deletion is guarded by an exists check, and failures are logged rather than thrown.
 */
package common.appsole;

import common.data.DisposeData;
import common.data.I18nResource;
import common.data.SharedAttr;
import common.util.IoHelper;
import common.util.Log;
import common.util.OsVersion;
import common.util.ParseIniFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

public class DelEioOtherFile
{
  public DelEioOtherFile()
  {
  }

  /**
   * One try block covers every step, so the first exception stops all later steps and is only
   * logged. For example, a line in System/appdata that makes delMultiuserCreateFile throw leaves
   * the patch files, the log, System and the per-user data on disk.
   */
  public static void delFile(DisposeData idata)
  {
    String installedPath = idata.getInstallPath();
    I18nResource langpack = idata.langpackMap;
    int appType = idata.localInfo.getAppType();
    try
    {
      if (appType == SharedAttr.EIOREADER)
      {
        // Reader installs keep System and Config directly under the install path, and their user
        // data under the names eioReaderSystem.dll and BarData_EIOReader in the home folder,
        // distinct from the names used by the office branch.
        File delFile = new File(installedPath.concat(File.separator).concat("System"));
        if(delFile.exists())   /// judge the directory or the file if existed
          IoHelper.deltree(delFile,null);

        delFile = new File(installedPath.concat(File.separator).concat("Config"));
        if(delFile.exists())
          IoHelper.deltree(delFile,null);

        delFile = new File(System.getProperty("user.home").concat(
          File.separator).concat("EIOffice").concat(
          File.separator).concat("UserConfig").concat(
          File.separator).concat("eioReaderSystem.dll"));
        if(delFile.exists())
          IoHelper.deltree(delFile,null);

        delFile = new File(System.getProperty("user.home").concat(
                   File.separator).concat("EIOffice").concat(
                   File.separator).concat("UserConfig").concat(File.separator).concat("BarData_EIOReader"));
         if (delFile.exists())
             IoHelper.deltree(delFile, null);

        // These /usr and /etc paths are only tried when OsVersion reports Linux.
        if(OsVersion.IS_LINUX){
          delFile =new File("/usr/share/EIOReaderIcon");
          if(delFile.exists())
            IoHelper.deltree(delFile,null);
          delFile =new File("/etc/Evermore/EIOReader");
          if(delFile.exists())
            IoHelper.deltree(delFile,null);
          // The menu entry name is the localized langpack value for uninstaller.applnk.info, and
          // the same name is tried under each of the three menu roots.
          String [] eioReaderApplnk = new String[]{
           new StringBuilder("/usr/share/applnk/").append(langpack.getString("uninstaller.applnk.info")).toString(),
           new StringBuilder("/usr/share/applnk/Vendor_menus/").append(langpack.getString("uninstaller.applnk.info")).toString(),
           new StringBuilder("/var/lib/menu/kde/Applications/").append(langpack.getString("uninstaller.applnk.info")).toString()};
          for (int i=0;i<eioReaderApplnk.length;i++) {
            delFile =new File(eioReaderApplnk[i]);
            if(delFile.exists())
              IoHelper.deltree(delFile,null);
         }
        }
      }
      else if (appType == SharedAttr.EIOPERSON || appType == SharedAttr.EIOFFICE)
      {
        // =================================================================
        //  delete the file that specified in multiuserCreatfile
        // =================================================================
        delMultiuserCreateFile(installedPath);
        // unpatch.ini sits inside System, so deletePatchFiles has to run before System is deleted
        // further down. The patch list is read only when this file is present.
        File delFile = new File(installedPath.concat(File.separator).concat(
          "System").concat(File.separator).concat("unpatch.ini"));
        if (delFile.exists())
          deletePatchFiles(installedPath);
        // ================================================================
        // delete the log file
        // ================================================================
        delFile = new File(installedPath.concat(File.separator).concat(
          "patcheio.log"));
        if (delFile.exists())
          IoHelper.deltree(delFile, null);
        // Lowercase system is removed here, and delteCommonDir then removes System, which is a
        // separate directory on a case-sensitive file system.
        delFile = new File(installedPath.concat(File.separator).concat(
          "system"));
        if (delFile.exists())
          IoHelper.deltree(delFile, null);
        delteCommonDir(installedPath);
        // Outside Windows the per-user items (BarData, eiosystem.dll, DefaultTemplate) sit under
        // the home folder directly. The Windows branch looks for them under Application Data
        // instead.
        if (!OsVersion.IS_WINDOWS)
        {
          delFile = new File(System.getProperty("user.home").concat(
            File.separator).concat("EIOffice").concat(
            File.separator).concat("UserConfig").concat(
            File.separator).concat("BarData"));
          if (delFile.exists())
            IoHelper.deltree(delFile, null);

          delFile = new File(System.getProperty("user.home").concat(
            File.separator).concat("EIOffice").concat(
            File.separator).concat("UserConfig").concat(
            File.separator).concat("eiosystem.dll"));

          if (delFile.exists())
            IoHelper.deltree(delFile, null);
          delFile = new File(installedPath.concat(File.separator).concat(
          "Upgrade"));
          if (delFile.exists())
            IoHelper.deltree(delFile, null);

          delFile = new File(System.getProperty("user.home").concat(
            File.separator).concat("EIOffice").concat(
            File.separator).concat("DefaultTemplate")) ;
          if(delFile.exists())
            IoHelper.deltree(delFile,null);

          delFile = new File("/usr/share/eiofileicon");
          if (delFile.exists())
            IoHelper.deltree(delFile, null);

          delFile = new File("/usr/share/pixmaps/uninstalleio");
          if (delFile.exists())
            IoHelper.deltree(delFile, null);

          delFile = new File("/root/.kde/share/applnk/.hidden/EIOffice.desktop");
          if (delFile.exists())
            IoHelper.deltree(delFile, null);
          String [] applnk = new String[]{
           new StringBuilder("/usr/share/applnk/").append(langpack.getString("uninstaller.applnk.info")).toString(),
           new StringBuilder("/usr/share/applnk/Vendor_menus/").append(langpack.getString("uninstaller.applnk.info")).toString(),
           new StringBuilder("/var/lib/menu/kde/Applications/").append(langpack.getString("uninstaller.applnk.info")).toString()};

          for (int i=0;i<applnk.length;i++) {
            delFile =new File(applnk[i]);
            if(delFile.exists())
              IoHelper.deltree(delFile,null);
          }
          // An office type is passed here, so handleMenuPref removes the five office menu files,
          // not the SCIENCESTAR pair.
          handleMenuPref(appType);

          delFile = new File("/etc/Evermore/EIOffice");
          if (delFile.exists())
            IoHelper.deltree(delFile, null);
        }
        else // Delete the Windows files
        {
          delFile = new File(System.getProperty("user.home").concat(
            File.separator).concat("Application Data").concat(
            File.separator).concat("EIOffice").concat(
            File.separator).concat("UserConfig").concat(
            File.separator).concat("BarData"));
          if (delFile.exists())
            IoHelper.deltree(delFile, null);

          delFile = new File(System.getProperty("user.home").concat(
            File.separator).concat("Application Data").concat(
            File.separator).concat("EIOffice").concat(
            File.separator).concat("UserConfig").concat(
            File.separator).concat("eiosystem.dll"));
          if (delFile.exists())
            IoHelper.deltree(delFile, null);

          delFile = new File(System.getProperty("user.home").concat(
            File.separator).concat("Application Data").concat(
            File.separator).concat("EIOffice").concat(
            File.separator).concat("DefaultTemplate"));
          if(delFile.exists())
            IoHelper.deltree(delFile,null);
        }
        // The jar is a single file, so a plain delete is used, and a false result from delete is
        // ignored.
        delFile = new File(installedPath.concat(File.separator).concat("EIOffice.jar"));
        if(delFile.exists())
          delFile.delete();
      }
      else{ // other application types, such as ScienceStar
        // Every type other than the reader and the two office types takes this branch.
        // delteCommonDir also removes CustomizedSEImages under home/EIOffice, because that path is
        // fixed and does not depend on the type.
        delteCommonDir(installedPath);
        File delFile = new File(System.getProperty("user.home").concat(
            File.separator).concat("Science").concat(
            File.separator).concat("UserConfig").concat(
            File.separator).concat("BarData"));
          if (delFile.exists())
            IoHelper.deltree(delFile, null);

        delFile = new File(System.getProperty("user.home").concat(
            File.separator).concat("Science").concat(
            File.separator).concat("UserConfig").concat(
            File.separator).concat("eiosystem.dll"));
        if (delFile.exists())
            IoHelper.deltree(delFile, null);

        delFile = new File(installedPath.concat(File.separator).concat("Upgrade"));
        if (delFile.exists())
          IoHelper.deltree(delFile, null);

        delFile = new File(System.getProperty("user.home").concat(
            File.separator).concat("Science").concat(
            File.separator).concat("DefaultTemplate")) ;
          if(delFile.exists())
            IoHelper.deltree(delFile,null);
        // This branch has no OS check, so these absolute paths are checked on every system and
        // removed only where they exist.
        delFile = new File("/usr/share/sciencestaricon");
        if (delFile.exists())
          IoHelper.deltree(delFile, null);
        handleMenuPref(appType);
        delFile = new File("/etc/Evermore/ScienceStar");
        if (delFile.exists())
          IoHelper.deltree(delFile, null);

        // deletes jar file
        delFile = new File(installedPath.concat(File.separator).concat("ScienceStar.jar"));
        if (delFile.exists())
          delFile.delete();
      }
      // The shared parent folder under /etc is removed only when it is a directory with no entries
      // left after the branch above. In that case the TrueType fonts directory is removed as well,
      // without an exists check.
      if(OsVersion.IS_LINUX) {
        File delFile = new File("/etc/Evermore");
        if (delFile.isDirectory() == true && delFile.list().length == 0) {
          delFile.delete();
          delFile = new File("/usr/X11R6/lib/X11/fonts/TrueType");
          IoHelper.deltree(delFile, null);
        }

      }
    } catch (Exception e)
    {
      Log.writelog(e);
    }
  }
  //========================================================
  // method :  delteCommonDir()
  // deletes the System, Config, ScienceEditorImages/logicalData
  // and the user's CustomizedSEImages directories
  //========================================================

  private static void delteCommonDir(String installedPath)
  {
    // Runs for the office types and for the other types. The four folders are independent targets,
    // but an exception from one skips the rest and is logged here, so it never reaches delFile.
    try
    {
      File systemDir = new File(installedPath.concat(File.separator).concat("System"));
      if (systemDir.exists())
        IoHelper.deltree(systemDir, null);
      File configDir = new File(installedPath.concat(File.separator).concat("Config"));
      if (configDir.exists())
        IoHelper.deltree(configDir, null);
      File scienceEditorImages = new File(installedPath.concat(
        File.separator).concat("ScienceEditorImages")
        .concat(File.separator).concat("logicalData"));
      if (scienceEditorImages.exists())
        IoHelper.deltree(scienceEditorImages, null);
      // Built from user.home alone, unaffected by installedPath or the application type.
      File customizeImage = new File(System.getProperty("user.home").concat(File.separator).concat("EIOffice").concat(File.separator).concat("CustomizedSEImages"));
      if(customizeImage.exists())
        IoHelper.deltree(customizeImage,null);
    } catch (Exception e)
    {
      Log.writelog(e);
    }
  }
  //===============================================================
  // delete patchfiles sving in the unpatch.ini
  //===============================================================
  private static void deletePatchFiles(String installedPath)
  {
    // unpatch.ini keeps a count under section files, key file_count, and the paths under keys
    // file1 to fileN. With file_count 2, the paths stored under file1 and file2 are removed, and
    // each may be a file or a directory since deltree is used.
    try
    {
      ParseIniFile parseFile = new ParseIniFile(new StringBuilder(installedPath.concat(
        File.separator).concat("System").concat(File.separator)).append(
        "unpatch.ini").toString(), "1");
      parseFile.readIniFile();
      String patchFilesSize = parseFile.getValue("files", "file_count");
      // A file_count that does not parse as an integer makes Integer.parseInt throw before any
      // path is removed. The catch below only logs the message.
      for (int i = 1; i <= Integer.parseInt(patchFilesSize); i++)
      {
        File patchFile = new File(parseFile.getValue("files", new StringBuilder(
          "file").append(i).toString()));
        if (patchFile.exists())
          IoHelper.deltree(patchFile, null);
      }
    } catch (Exception e)
    {
      Log.writelog(e.getMessage());
    }
  }

  //================================================================
  // delete the per-user files of the directories listed in System/appdata
  //================================================================
 private static void delMultiuserCreateFile(String installedPath) throws
   Exception
 {
   // System/appdata holds one per-user data folder per line. Errors are not caught here: they
   // propagate to delFile and abort the rest of its office branch.
   File file = new File(installedPath.concat(File.separator).concat("System").concat(File.separator).concat("appdata"));
   if (file.exists() == true)
   {
     BufferedReader br = new BufferedReader(new FileReader(file));
     String line;
     while ( (line = br.readLine()) != null)
     {
       // EIONormal.eit is removed with a plain delete, while BarData and eiosystem.dll go through
       // deltree.
       File normalFile = new File(line.concat(File.separator).concat("DefaultTemplate").concat(File.separator).concat("EIONormal.eit"));
       if (normalFile.exists())
         normalFile.delete();
       File BarData = new File(line.concat(File.separator).concat(
         "UserConfig").concat(File.separator).concat("BarData"));
       if (BarData.exists())
         IoHelper.deltree(BarData, null);
       File eiosystemdll = new File(line.concat(File.separator).concat(
         "UserConfig").concat(File.separator).concat("eiosystem.dll"));
       if (eiosystemdll.exists())
         IoHelper.deltree(eiosystemdll, null);
       // The desktop entry is looked for next to the data folder's parent. The line /home/u/data
       // gives /home/u/Desktop/EIOffice. A line with no separator makes lastIndexOf return -1, and
       // substring then throws.
       File eioDesktop = new File(line.substring(0, line.lastIndexOf(File.separator)).concat(File.separator).concat("Desktop").concat(File.separator).concat("EIOffice"));
       if (eioDesktop.exists())
         eioDesktop.delete();
     }
     br.close();
   }
 }

  /**
   * SCIENCESTAR removes its links through ScienceStarAssociate. Every other type loads the
   * FileAssociate class from Mimelnk/fileAssociate.jar under the install path at run time and
   * calls its uninstallLink(String) with the install path. A missing jar, class or method, or a
   * failing call, is only logged.
   */
  public static void handleGnomePref(DisposeData idata) {
    if (idata.localInfo.getAppType() == SharedAttr.SCIENCESTAR) {
        ScienceStarAssociate.uninstallLink();
    } else {
        try {
          // Built by plain concatenation, so install path /opt/app gives
          // file:/opt/app/Mimelnk/fileAssociate.jar.
          String clName = "file:".concat(idata.getInstallPath().concat("/Mimelnk/fileAssociate.jar"));
          URLClassLoader cl = new URLClassLoader(
            new URL[] {new URL(clName)});
          Method method = cl.loadClass("FileAssociate").getMethod("uninstallLink", new Class[] {String.class});
          method.invoke("uninstallLink",new Object[] {idata.getInstallPath()});
          cl.close();
        } catch (Exception e) {
          Log.writelog("uninstalling when invoking FileAssociate, yield exception");
        }
    }
  }
  /**
   * Removes the menu definition files: two for SCIENCESTAR and five for every other type. Each is
   * a plain delete whose result is not checked.
   */
  private static void handleMenuPref(int appType) {
    if (appType == SharedAttr.SCIENCESTAR) {
      File app = new File("/etc/xdg/menus/applications-merged/sciencestar.menu");
      if (app.exists())
        app.delete();

      app = new File("/usr/share/desktop-directories/sciencestar.directory");
      if (app.exists())
        app.delete();
    } else {
     File app = new File("/usr/share/applnk-redhat/Office/eio.desktop");
     if(app.exists())
       app.delete();

     app = new File("/usr/share/applnk-redhat/Office/eiouninstall.desktop");
     if(app.exists())
       app.delete();

     app = new File("/usr/share/applnk-redhat/Office/eiofileconvert.desktop");
     if(app.exists())
       app.delete();

      app = new File("/etc/xdg/menus/applications-merged/eioffice.menu");
      if (app.exists())
        app.delete();

      app = new File("/usr/share/desktop-directories/eioffice.directory");
      if (app.exists())
        app.delete();
    }
  }
  /**
   * The folder holding the desktop link is stored on the sixth line of installinfo.cfg for
   * EIOPERSON and on the fifth for EIOFFICE and SCIENCESTAR. Any other type leaves count at -1 and
   * nothing is read or deleted.
   */
  public static void handleDesktopLink(DisposeData idata) {
    int count = -1;
    boolean isScienceStar = false;
    int appType = idata.localInfo.getAppType();
    if (appType == SharedAttr.EIOPERSON) {
      count = 6;
    } else if (appType == SharedAttr.EIOFFICE) {
      count = 5;
    } else if (appType == SharedAttr.SCIENCESTAR) {
      count = 5;
      isScienceStar = true;
    }
    if (count > 0) {
      String line = null;
      try {
        BufferedReader in = new BufferedReader(
            new FileReader(isScienceStar ? "/etc/Evermore/ScienceStar/installinfo.cfg" : "/etc/Evermore/EIOffice/installinfo.cfg"));
        // read up to the count-th line, which holds the directory of the desktop link
        while (count-- > 0 && (line = in.readLine()) != null);
        in.close();
      } catch (FileNotFoundException e) {
        Log.writelog("create FileNotFoundException, when del desktopShortCut.");
      } catch (IOException e) {
        Log.writelog("create IOException, when del desktopShortCut.");
      }
      // The loop post-decrements, so count ends at -1 only when every wanted line was read. With
      // count 5 and a five-line file, the fifth read leaves 0, and the failing 0 > 0 test drops it
      // to -1. With three lines, the null read stops the loop at count 1, so nothing is deleted. A
      // failed open also leaves count above -1.
      if (count == -1 && line != null) {
        // trim strips surrounding whitespace from the stored folder before the file name is
        // appended.
        File app = new File(line.trim().concat(isScienceStar? "/sciencestar.desktop" : "/eio.desktop"));
        if (app.exists())
          app.delete();
      }
    }
  }
}
