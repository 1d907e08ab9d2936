/*
 * Runs the last platform-specific setup steps of an installation, and their reversal at the start
 * of uninstall, using one DisposeData snapshot read in the constructor. doPreFinishConfig creates
 * shortcuts and menus, applies Windows bidi font settings, and configures the JRE plugin for the
 * office and personal app types. It then edits the CUPS config and sets up file associations.
 * undoPreFinishConfig removes the associations, the plugin setup and the bidi fonts. The public
 * helpers write install info and property files, and copy native programs, scripts and data into
 * the directory named by the EIOXPACK_INFO_DIR variable; most steps catch and log their exceptions
 * instead of throwing. createDeskLink stores the desktop path it finds in a field, and installinfo
 * appends that path, so doPreFinishConfig must run before installinfo for the desktop line to
 * appear.
 */
package common.appsole;

import common.data.DisposeData;
import common.data.Info;
import common.data.SharedAttr;
import common.util.FileExecutor;
import common.util.IoHelper;
import common.util.Log;
import common.util.OsVersion;

import emo.inl.eioxpack.dispose.ShortcutCreator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Random;

public class PreFinishConfig {
	/**
     * install data.
     */
    private DisposeData idata;

    /**
     * Whether MS Office formats are associated. fileUnLink sets it to false, so the Windows helper
     * then removes the link instead of setting it.
     */
    private boolean msCheckSelected;

    /**
     * Whether RTF files are associated on Linux; it is also passed to the jar's installLink.
     */
    private boolean rtfCheckSelected;

    /**
     * Whether a Linux desktop shortcut is copied. A bidi GUI or missing GUI prefs force it to
     * true.
     */
    private boolean shortcutCheckSelected;

    /**
     * Desktop directory found by createDeskLink. It stays null until that runs, or when no desktop
     * is found; installinfo writes it as its last line only when it is set.
     */
    private String desktop;

    /**
     * install path.
     */
    private String installPath;

    /**
     * app type
     */
    private int appType;

    static Class cachedClass;

    /**
     * Constructor, get the install data.
     *
     * @param idata
     */
    public PreFinishConfig(DisposeData idata) {
        // The three check flags are taken from the install data only when GUI prefs exist.
        this.idata = idata;
        installPath = idata.getInstallPath();
        appType = idata.localInfo.getAppType();
        
        if (idata.getGuiPrefs() != null) {
            if (!(this.idata.getGuiPrefs().isBidiGui)) {
                msCheckSelected = idata.msCheckSelected;
                rtfCheckSelected = idata.rtfCheckSelected;
                shortcutCheckSelected = idata.shortcutsCheckSelected;
            } else {
                msCheckSelected = idata.msCheckSelected;
                rtfCheckSelected = idata.rtfCheckSelected;
                // bidi gui always creates the shortcuts.
                shortcutCheckSelected = true;
            }
        } else {
            // With no GUI preferences, every option counts as selected.
            msCheckSelected = true;
            rtfCheckSelected = true;
            shortcutCheckSelected = true;
        }      
    }

    /**
     * Do some configurations before all delays done(end of install procedure).
     *
     */
    public void doPreFinishConfig() {
 
        // Create shortcuts for the link.
        createShortcuts();
        
        // Windows uses bidi font.
        if ((OsVersion.IS_WINDOWS)) {
            // On Windows this step needs non-null GUI prefs, because isBidiGui is read here
            // directly, without the constructor's null check.
            if (idata.getGuiPrefs().isBidiGui) {
                // Installs the bidi font through Associate.exe before its file and name are
                // registered in the FontLink SystemLink value.
                configBidiFonts(true);
                setBidiSystemLinkFont();
            }
        }   

        // Configure the JRE plugin.
        if ((appType == SharedAttr.EIOFFICE) || (appType == SharedAttr.EIOPERSON)) {
            // Only the office and personal app types get the JRE plugin configured.
            JrePluginConfig jpc = new JrePluginConfig(idata);
            if (OsVersion.IS_LINUX) {
                jpc.configPluginLinux();
            }
            if (OsVersion.IS_WINDOWS) {
                // Builds the path to the bundled helper, e.g. a setup directory C:\setup gives
                // C:\setup\native\AppletCfg.exe.
                String command = DisposeData.getCurrentPath()
                        .concat(File.separator).concat("native").concat(
                        File.separator);
                jpc.configPluginWin(true, command.concat("AppletCfg.exe"));
            }
        }

        // Replace string for cups.
        replaceStrForCups();
        
        // Do file association.
        if (appType == SharedAttr.SCIENCESTAR) {
        	// ScienceStar uses its own association routine, so the check flags and fileLink play
        	// no part for it.
        	ScienceStarAssociate.installLink();
        } else {
        	fileLink();   
        }               
    }
    
    /**
     * Write the install information to the installinfo file and other files.
     * 
     * @param idata
     */
    public void installinfo(DisposeData idata) {
        // if this is not windows platform.
        if (!OsVersion.IS_WINDOWS) {

            // On non-Windows systems the target file comes from the info map, keyed by version:
            // 1.24 uses the "1.24Linux" entry and any other version uses "1.31Linux".
            Info info = idata.info;
            HashMap map = info.getInstallInfoMap();

            String infoFileName = "";
            // install path file for EIOffice 1.24x
            final String installpathFileName124 = "/usr/share/installpath";

            // get the installinfo file path.
            if (info.getAppVersion().equals("1.24")) {
                infoFileName = (String) map.get("1.24Linux");
            } else {
                infoFileName = (String) map.get("1.31Linux");

            }
            // A missing map entry ends the method with only a log line, and nothing is written.
            if (infoFileName == null) {
                Log.writelog("ConfigInstallerListener.afterPacks, infoFileName"
                        + " of " + OsVersion.OS_NAME + "not found from"
                        + " installInfoMap");
                return;
            }
            // create the parent directory if need.
            File infoFile = new File(infoFileName);
            String parentPath = infoFile.getParent();

            // getParent is null for a bare file name with no directory part; the method then stops
            // without writing.
            if (parentPath == null) {
                System.out.println(infoFile.getPath() + "===null,create it");
                return;
            }
            File pFile = new File(parentPath);
            // mkdirs runs only when the parent is missing, and a failed creation stops the method.
            if ((!pFile.exists()) && (!pFile.mkdirs())) {
                System.out.println(infoFile.getPath() + "create failed");
                return;
            }

            try {
                // write the info file for all type of applications including
                // reader.
                if (info.getAppVersion().equals("1.24")) {
                    // for 1.24, write to /usr/share/installpath.
                    Log.writelog("write 1.24 installinfo.");

                    // For version 1.24 only the install path is written, to the fixed
                    // /usr/share/installpath file. The map-derived name served only for the
                    // parent-directory step above.
                    FileWriter fwPath = new FileWriter(installpathFileName124);
                    fwPath.write(installPath);
                    fwPath.flush();
                    fwPath.close();

                } else {
                    Log.writelog("write 1.3 installinfo.cfg.EIOffice "
                            + "installpath :" + installPath + " EIOffice "
                            + "Version : " + idata.getAppVersion());
                    // Lines are written in a fixed order, separated by newlines: install path, app
                    // version, GUID info path and current setup path. The personal tag and desktop
                    // path follow only for EIOPERSON and a found desktop, giving four to six lines
                    // with no trailing newline.
                    FileWriter fwInfo = new FileWriter(infoFile);
                    // for 1.31, write to installinfo.cfg.
                    // write the install path.
                    fwInfo.write(installPath);
                    fwInfo.write("\n");
                    // write the app version.
                    fwInfo.write(idata.getAppVersion());
                    fwInfo.write("\n");
                    // write the GUID info path.
                    fwInfo.write(idata.localInfo.getEioXpackGuidPath());
                    fwInfo.write("\n");
                    // write the current path.
                    fwInfo.write(DisposeData.getCurrentPath());
                    if (appType == SharedAttr.EIOPERSON) {
                        // add the personal tag.
                        fwInfo.write("\n");
                        String pTag = buildPersonTag();
                        fwInfo.write(pTag);
                    }                       	
                    if (desktop != null) {
                        fwInfo.write("\n");
                        fwInfo.write(desktop);
                    }
                    fwInfo.flush();
                    fwInfo.close();
                    if (appType == SharedAttr.EIOPERSON) {
                        // For the personal edition the file is made readable and writable by
                        // everyone (mode 666).
                        IoHelper.chmod(infoFileName, "666");
                    }
                }
            } catch (Exception e) {
                // A failure while writing is only logged, so the file may be left partly written.
                Log.writelog(e.getMessage());
            }

        } else {
            // for windows registry.
            ILocalInfo linfo = idata.localInfo;
            // On Windows the same information goes to the registry through the local info object;
            // a false return is logged and nothing more is done.
            if (!linfo.setRegInfo()) {
                Log.writelog("writeEvermoreReg error!");
            }
        }
        
    }

    /**
     * The last op after installation, to delete the EIOKey.store and the
     * user config data.
     */
    public void delCDKeyFile() {
        try {
            // Removes the key store under $install/Config. Each target is touched only if it
            // exists, and the boolean result of File.delete is not checked.
            File f = new File(installPath.concat(File.separator).concat(
                    "Config").concat(File.separator).concat("EIOKey.store"));
            if (f.exists()) {
                f.delete();
            }
            
            // The path is per user, built from user.home, e.g. /home/u/EIOffice/UserConfig/BarData
            // on Linux.
            File BarData = new File((System.getProperty("user.home")).concat(
					File.separator).concat("EIOffice").concat(File.separator)
					.concat("UserConfig").concat(File.separator).concat("BarData"));

			if (BarData.exists()) {
				IoHelper.deltree(BarData, null);
			}

			File eiosystemDll = new File((System.getProperty("user.home"))
					.concat(File.separator).concat("EIOffice").concat(File.separator)
					.concat("UserConfig").concat(File.separator).concat("eiosystem.dll"));

			if (eiosystemDll.exists()) {
				IoHelper.deltree(eiosystemDll, null);
			}
        } catch (Exception e) {
            // An exception stops the remaining deletions and is logged.
            Log.writelog(e);
        }
    }

    /**
     * Write the install path, user name and company name to file
     * install.property.
     * 
     * @param idata
     */
    public void propertyInfo(DisposeData idata) {
        File file;

        // Version 1.24 keeps install.property under $install/system; every other version keeps it
        // under $install/Config.
        if (!idata.getAppVersion().equals("1.24")) {
            file = new File(installPath
                    .concat(File.separator).concat("Config").concat(
                    File.separator).concat("install.property"));
        } else {
            file = new File(installPath
                    .concat(File.separator).concat("system").concat(
                    File.separator).concat("install.property"));
        }
        String parentPath = file.getParent();
        // The parent is never null here, because the path always contains a separator before the
        // file name.
        File pFile = new File(parentPath);
        if ((!pFile.exists()) && (!pFile.mkdirs())) {
            System.out.println(file.getPath() + "create failed");
            return;
        }

        Log.writelog("write install.property." + " Install path :"
                + installPath + " User name :" + 
                UserConfigInfo.getInstance().getUserName()
                + " Company name :" + 
                UserConfigInfo.getInstance().getCompanyName());

        try {
            OutputStreamWriter osw;

            // On Windows the output is UTF-8. Elsewhere the JVM default charset is used, so names
            // with non-ASCII characters depend on that setting.
            if (OsVersion.IS_WINDOWS) {
                osw = new OutputStreamWriter(new FileOutputStream(file),
                "utf-8");
            } else {
                osw = new OutputStreamWriter(new FileOutputStream(file));
            }

            // 1st line:Installation path
            osw.write(installPath);
            osw.write("\n");
            // for 1.24, write the binders path.
            if (idata.getAppVersion().equals("1.24")) {
                osw.write("/EIO_Binders");
                osw.write("\n");
            }
            if (appType == SharedAttr.EIOPERSON) {
                // user and company name are both "evermore".
                osw.write("evermore");
                osw.write("\n");
                osw.write("evermore");
            } else {
                // 2nd line:user name
                osw.write(UserConfigInfo.getInstance().getUserName());
                osw.write("\n");
                // 3rd line:company name
                osw.write(UserConfigInfo.getInstance().getCompanyName());
            }

            // In both branches the last line has no trailing newline.
            osw.flush();
            osw.close();
        } catch (IOException e) {
            Log.writelog(e);
        }

    }

    /**
     * Copy config.eni and InstallInfo.ini to the install config directory.
     * 
     * @param idata the DisposeData
     */
    public void eniInfo(DisposeData idata) {
        try {
            // copy config.eni and InstallInfo.ini.
            String currentPath = DisposeData.getCurrentPath();
            // Both files are optional: each is copied to $install/Config only when it is present
            // in the current setup directory.
            File src = new File(currentPath.concat(File.separator).concat(
                    "config.eni"));

            if (src.exists()) {
                File dest = new File(installPath.concat(File.separator)
                        .concat("Config").concat(File.separator).concat(
                                "config.eni"));
                IoHelper.copyFile(src, dest);
            }

            src = new File(currentPath.concat(File.separator).concat(
                    "InstallInfo.ini"));
            if (src.exists()) {
                File dest = new File(installPath.concat(File.separator)
                        .concat("Config").concat(File.separator).concat(
                                "InstallInfo.ini"));
                IoHelper.copyFile(src, dest);
            }
            // The log line is written even when InstallInfo.ini was absent and nothing was copied.
            Log.writelog("Copy "
                    + currentPath.concat(File.separator)
                            .concat("InstallInfo.ini") + " to "
                    + installPath.concat(File.separator).concat("Config")
                            .concat(File.separator).concat("InstallInfo.ini"));
        } catch (IOException e) {
            // A failed copy skips any copy after it and the log line.
            Log.writelog(e);
        }
    }

    /**
     * Do some configurations before all delays undone(start of unistall
     * procedure).
     *
     */
    public void undoPreFinishConfig() {
    	
        // Undo file association.
    	fileUnLink();

        // Unlike the install path, the plugin is unconfigured here for every app type, not only
        // office and personal.
        JrePluginConfig jpc = new JrePluginConfig(idata);
        if (OsVersion.IS_LINUX) {
            jpc.unConfigPlugin();
        }
        if (OsVersion.IS_WINDOWS) {
            String command = DisposeData.getCurrentPath()
                    .concat(File.separator).concat("native").concat(
                    File.separator);
            // The same Windows helper is called with false here and with true during install,
            // pointing at the same AppletCfg.exe.
            jpc.configPluginWin(false, command.concat("AppletCfg.exe"));
            
            // Undo the bidi font setting. 
            if (idata.getGuiPrefs().isBidiGui) {
                configBidiFonts(false);               
            }
        }

    }

    /**
     * Create shotcuts.
     */
    private void createShortcuts() {
        Log.writelog("Create shortcuts");

        // Windows hands shortcut creation to ShortcutCreator. The menu logic and check flags below
        // apply only to other systems.
        if (OsVersion.IS_WINDOWS) {
            ShortcutCreator sc = new ShortcutCreator(idata);
            sc.doCreateShortcuts();
        } else {
            // judge if it is Redhat or not.
            OsVersion.initRelease();
            // ScienceStar always takes the XDG menu path, even on Red Hat.
            if ((!OsVersion.is_redhat) || (appType == SharedAttr.SCIENCESTAR)) {
                // not redhat platform, create menu for it.
                // install .menu and .directory if no menu file exists.
                if (!new File("/etc/xdg/menus/applications.menu").exists()
                        && !new File("/etc/xdg/menus/gnome-applications.menu")
                                .exists()
                        && !new File("/etc/xdg/menus/kde-applications.menu")
                                .exists()) {
                    // Own .menu and .directory files are written only when none of the three
                    // system menu files exists in /etc/xdg/menus.
                    createMenu();
                    createDir();
                }

            } else {
                // for Redhat Linux
                try {
                    // An IOException here is only logged, and the desktop shortcut step below
                    // still runs.
                    createRedhatLink();
                } catch (IOException e) {
                    Log.writelog("when create menu link on redhat linux, "
                            + "yield IOException");
                }

            }

            // for Linux, if select shortcut
            if (shortcutCheckSelected || (appType == SharedAttr.SCIENCESTAR)) {
                // ScienceStar gets a desktop shortcut whether or not the shortcut option was
                // chosen.
                createDeskLink();
            }
        }
    }

    /**
     * Create links for Redhat Linux.
     * 
     * @throws IOException
     */
    private void createRedhatLink() throws IOException {
        // copy eio.desktop and eiouninstall.desktop to /usr/share/
        // applnk-redhat/Office/ by link.
        Runtime.getRuntime().exec(
                "ln -s /usr/share/applications/eio.desktop "
                        + "/usr/share/applnk-redhat/Office/");
        // Each exec string is split on whitespace into ln's arguments. The processes are started
        // without waiting for them or reading their exit codes.
        Runtime.getRuntime().exec(
                "ln -s /usr/share/applications/eiouninstall.desktop "
                        + "/usr/share/applnk-redhat/Office/");

        // The file-convert entry is linked only if its .desktop file already exists.
        if (new File("/usr/share/applications/eiofileconvert.desktop").exists()) {
            Runtime.getRuntime().exec(
                    "ln -s /usr/share/applications/eiofileconvert.desktop "
                            + "/usr/share/applnk-redhat/Office/");
        }
    }

    /**
     * Create the .menu file for linux.
     * 
     */
    private void createMenu() {
        // Builds an XDG menu fragment that nests the app's submenu inside Applications. For
        // example, the office type gives Applications > EIOffice, which includes eio.desktop,
        // eiouninstall.desktop and eiofileconvert.desktop.
        StringBuilder sb = new StringBuilder();

        sb.append("<Menu>\n");
        // Add "Applications" to make only one EIOffice under "Application"
        // menu.
        sb.append("<Name>Applications</Name>\n");
        sb.append("<Menu>\n");
        String menuName;
        if (appType == SharedAttr.SCIENCESTAR) {
            sb.append("<Name>ScienceStar</Name>\n");
            sb.append("<Directory>sciencestar.directory</Directory>\n");
            sb.append("<Include>\n");
            sb.append("<Filename>sciencestar.desktop</Filename>\n");
            sb.append("<Filename>sciencestar-uninstall.desktop</Filename>\n");
            // Each branch picks a fragment name under applications-merged that matches its app
            // type.
            menuName = "/etc/xdg/menus/applications-merged/"
                + "sciencestar.menu";
        } else if (appType == SharedAttr.EIOREADER) {// Linux Reader.
            sb.append("<Name>EIOReader</Name>\n");
            sb.append("<Directory>eioreader.directory</Directory>\n");
            sb.append("<Include>\n");
            sb.append("<Filename>eioreader.desktop</Filename>\n");
            menuName = "/etc/xdg/menus/applications-merged/"
                    + "eioreader.menu";
        } else {// Linux Office.
            sb.append("<Name>EIOffice</Name>\n");
            sb.append("<Directory>eioffice.directory</Directory>\n");
            sb.append("<Include>\n");
            sb.append("<Filename>eio.desktop</Filename>\n");
            sb.append("<Filename>eiouninstall.desktop</Filename>\n");
            sb.append("<Filename>eiofileconvert.desktop</Filename>\n");
            menuName = "/etc/xdg/menus/applications-merged/"
                    + "eioffice.menu";
        }
        // The shared tail closes the Include opened in each branch and then both Menu elements.
        sb.append("</Include>\n");

        sb.append("</Menu>\n");
        sb.append("</Menu>");

        try {
            // FileWriter replaces any earlier fragment of the same name and uses the platform
            // default charset.
            BufferedWriter out = new BufferedWriter(new FileWriter(menuName));
            out.write(sb.toString());
            out.close();
        } catch (IOException e) {
            Log.writelog("when write .menu on redflag linux, "
                    + "yield IOException.");
        }
    }

    /**
     * Create the .directory file for linux.
     * 
     */
    private void createDir() {
        // Writes the desktop-entry file that createMenu's Directory element points to, with
        // matching names such as eioffice.directory.
        StringBuilder sb = new StringBuilder();
        sb.append("[Desktop Entry]\n");
        String dirName;
        if (appType == SharedAttr.SCIENCESTAR) {
            sb.append("Name=ScienceStar\n");
            // The Chinese name comes from the language pack key uninstaller.applnk.info. The
            // reader branch has neither a localized name nor an icon.
            sb.append("Name[zh_CN]=".concat(idata.langpackMap
                    .getString("uninstaller.applnk.info")).concat("\n"));
            sb.append("Icon=/usr/share/sciencestaricon/science.png\n");
            dirName = "/usr/share/desktop-directories/"
                    + "sciencestar.directory";
        } else if (appType == SharedAttr.EIOREADER) {// Linux Reader.
            sb.append("Name=EIOReader\n");
            dirName = "/usr/share/desktop-directories/"
                    + "eioreader.directory";
        } else {// Linux Office.
            sb.append("Name=EIOffice 2009\n");
            sb.append("Name[zh_CN]=".concat(idata.langpackMap
                    .getString("uninstaller.applnk.info")).concat("\n"));
            sb.append("Icon=/usr/share/eiofileicon/eioicon.png\n");
            dirName = "/usr/share/desktop-directories/eioffice.directory";
        }
        // The Type line comes last and has no trailing newline.
        sb.append("Type=Directory");

        try {
            BufferedWriter out = new BufferedWriter(new FileWriter(dirName));
            out.write(sb.toString());
            out.close();
        } catch (IOException e) {
            Log.writelog("when write .directory on redflag linux, yield "
                    + "IOException.");
        }
    }

    /**
     * Create a shortcut on the Linux Desktop.
     * 
     */
    private void createDeskLink() {
        // The desktop path is kept in the field so installinfo can record it. When getDesktop
        // returns null, no shortcut is made and the field stays null.
        desktop = IoHelper.getDesktop();

        if (desktop != null) {
            try {
                String src; 
                String target;
                if (appType == SharedAttr.SCIENCESTAR) {
                    src = "/System/sciencestar.desktop";
                    target = "/sciencestar.desktop";
                } else if (appType == SharedAttr.EIOREADER) { // Linux Reader.
                    src = "/System/eioreader.desktop";
                    target = "/eioreader.desktop";
                } else { // Linux Office.
                    src = "/System/eio.desktop";
                    target = "/eio.desktop";
                }
                // Copies $install/System/<name>.desktop to the desktop with mode 0775, e.g.
                // /opt/app/System/eio.desktop goes to <desktop>/eio.desktop.
                IoHelper.copyFile(new File(installPath.concat(src)), 
                        new File(desktop.concat(target)), "0775");
            } catch (IOException e) {
                Log.writelog("copy $install/System/EIOffice to Desktop, "
                    + "failed!");
            }
        }
    }

    /**
     * When select the ms file association or rtf file association, do the
     * operations.
     * 
     */
    private void fileLink() {
        // On Linux the order is MS mime links, then RTF mime links, then the jar-based
        // association, which receives both check flags.
        if (OsVersion.IS_LINUX) {
            linuxMsFileLink();
            linuxRtfLink();
            replaceStrForFileLink();
        }
        if (OsVersion.IS_WINDOWS) {
            // Windows first sets or clears the MS link through EIOMisc.exe, as msCheckSelected
            // decides. It then installs the product's own associations with Associate.exe
            // -install.
            String exeCommand = DisposeData.getCurrentPath().concat(
                    File.separator).concat("native").concat(File.separator)
                    .concat("EIOMisc.exe");
            windowsMsFileLink(exeCommand);

            String command = DisposeData.getCurrentPath().concat(
                    File.separator).concat("native").concat(File.separator);
            windowsEioFileLink(true, command.concat("Associate.exe"));
        }
    }

    /**
     * Undo the file association on Windows.
     * 
     */
    private void fileUnLink() {
        // Only Windows has an undo step here; on Linux this method does nothing.
        if (OsVersion.IS_WINDOWS) {
            String exeCommand = DisposeData.getCurrentPath().concat(
                    File.separator).concat("native").concat(File.separator)
                    .concat("EIOMisc.exe");

            // set the value msCheckSelected as false for uninstall the ms
            // link.
            msCheckSelected = false;
            // With the flag cleared, this call issues -UnLink, and the field stays false for the
            // rest of this object's life.
            windowsMsFileLink(exeCommand);

            String command = DisposeData.getCurrentPath().concat(
                    File.separator).concat("native").concat(File.separator);
            windowsEioFileLink(false, command.concat("Associate.exe"));
        }
    }

    /**
     * Create link of ms office for linux, KDE and suse specified.
     * 
     */
    private void linuxMsFileLink() {
        // Does nothing unless MS association was selected.
        if (msCheckSelected) {
            String msFileLink;
            // The link config, copied from the bundled msfilelink.conf resource, goes to System
            // for most versions and to system for 1.24.
            if (!idata.info.getAppVersion().equals("1.24")) {
                msFileLink = installPath.concat("/System/msfilelink.conf");
            } else {
                msFileLink = installPath.concat("/system/msfilelink.conf");
            }
            try {
                IoHelper.copyFile(IoHelper.getResource("msfilelink.conf"),
                        new FileOutputStream(msFileLink));
                // create KDE link.
                String mimelnkDir;
                String docName;
                String xlsName;
                String pptName;
                // new office format link files.
                String docxName;
                String xlsxName;
                String pptxName;
                String dotxName;
                String xltxName;
                String potxName;

                // SUSE keeps KDE3 mime links under /opt/kde3/share/mimelnk; other systems keep
                // them under /usr/share/mimelnk.
                if (OsVersion.is_suse) {
                    mimelnkDir = "/opt/kde3/share/mimelnk/application";
                    docName = "/opt/kde3/share/mimelnk/application/msword"
                            + ".desktop";
                    xlsName = "/opt/kde3/share/mimelnk/application/msexcel"
                            + ".desktop";
                    pptName = "/opt/kde3/share/mimelnk/application/"
                            + "mspowerpoint.desktop";
                    docxName = "/opt/kde3/share/mimelnk/application/"
                            + "vnd.openxmlformats-officedocument."
                            + "wordprocessingml.document.desktop";
                    xlsxName = "/opt/kde3/share/mimelnk/application/"
                            + "vnd.openxmlformats-officedocument."
                            + "spreadsheetml.sheet.desktop";
                    pptxName = "/opt/kde3/share/mimelnk/application/"
                            + "vnd.openxmlformats-officedocument."
                            + "presentationml.presentation.desktop";
                    dotxName = "/opt/kde3/share/mimelnk/application/"
                            + "vnd.openxmlformats-officedocument."
                            + "wordprocessingml.template.desktop";
                    xltxName = "/opt/kde3/share/mimelnk/application/"
                            + "vnd.openxmlformats-officedocument."
                            + "spreadsheetml.template.desktop";
                    potxName = "/opt/kde3/share/mimelnk/application/"
                            + "vnd.openxmlformats-officedocument."
                            + "presentationml.template.desktop";
                } else {
                    mimelnkDir = "/usr/share/mimelnk/application";
                    docName = "/usr/share/mimelnk/application/msword.desktop";
                    xlsName = "/usr/share/mimelnk/application/msexcel.desktop";
                    pptName = "/usr/share/mimelnk/application/mspowerpoint"
                        + ".desktop";
                    docxName = "/usr/share/mimelnk/application/"
                            + "vnd.openxmlformats-officedocument."
                            + "wordprocessingml.document.desktop";
                    xlsxName = "/usr/share/mimelnk/application/"
                            + "vnd.openxmlformats-officedocument."
                            + "spreadsheetml.sheet.desktop";
                    pptxName = "/usr/share/mimelnk/application/"
                            + "vnd.openxmlformats-officedocument."
                            + "presentationml.presentation.desktop";
                    dotxName = "/usr/share/mimelnk/application/"
                            + "vnd.openxmlformats-officedocument."
                            + "wordprocessingml.template.desktop";
                    xltxName = "/usr/share/mimelnk/application/"
                            + "vnd.openxmlformats-officedocument."
                            + "spreadsheetml.template.desktop";
                    potxName = "/usr/share/mimelnk/application/"
                            + "vnd.openxmlformats-officedocument."
                            + "presentationml.template.desktop";
                }

                // Backups of the three older-format entries go into the install tree with a zz-
                // prefix. The Office Open XML entries get no backup.
                String docBakName = installPath
                        .concat("/Mimelnk/MimelnkKdeMS/zz-msword.desktop");
                String xlsBakName = installPath
                        .concat("/Mimelnk/MimelnkKdeMS/zz-msexcel.desktop");
                String pptBakName = installPath
                        .concat("/Mimelnk/MimelnkKdeMS/"
                                + "zz-mspowerpoint.desktop");

                // Nothing is replaced when the KDE mimelnk application directory is missing.
                if (new File(mimelnkDir).isDirectory()) {
                    // Each backup is made only for a file that exists, and before that file is
                    // overwritten below.
                    if (new File(docName).exists()) {
                        IoHelper.copyFile(docName, docBakName);
                    }
                    if (new File(xlsName).exists()) {
                        IoHelper.copyFile(xlsName, xlsBakName);
                    }
                    if (new File(pptName).exists()) {
                        IoHelper.copyFile(pptName, pptBakName);
                    }

                    // Overwrites the system entries with the install's copies. The first copy that
                    // throws stops the rest, and the error is logged.
                    IoHelper.copyFile(installPath
                            .concat("/Mimelnk/MimelnkKdeMS/mspowerpoint."
                                    + "desktop"), pptName);
                    IoHelper.copyFile(installPath
                            .concat("/Mimelnk/MimelnkKdeMS/msword.desktop"),
                            docName);
                    IoHelper.copyFile(installPath
                            .concat("/Mimelnk/MimelnkKdeMS/msexcel.desktop"),
                            xlsName);
                    IoHelper.copyFile(installPath.concat("/Mimelnk/"
                            + "MimelnkKdeMS/vnd.openxmlformats-officedocument."
                            + "presentationml.presentation.desktop"), pptxName);
                    IoHelper.copyFile(installPath.concat("/Mimelnk/"
                            + "MimelnkKdeMS/vnd.openxmlformats-officedocument."
                            + "spreadsheetml.sheet.desktop"), xlsxName);
                    IoHelper.copyFile(installPath.concat("/Mimelnk/"
                            + "MimelnkKdeMS/vnd.openxmlformats-officedocument."
                            + "wordprocessingml.document.desktop"), docxName);
                    IoHelper.copyFile(installPath.concat("/Mimelnk/"
                            + "MimelnkKdeMS/vnd.openxmlformats-officedocument."
                            + "wordprocessingml.template.desktop"), dotxName);
                    IoHelper.copyFile(installPath.concat("/Mimelnk/"
                            + "MimelnkKdeMS/vnd.openxmlformats-officedocument."
                            + "spreadsheetml.template.desktop"), xltxName);
                    IoHelper.copyFile(installPath.concat("/Mimelnk/"
                            + "MimelnkKdeMS/vnd.openxmlformats-officedocument."
                            + "presentationml.template.desktop"), potxName);
                }
            } catch (Exception e) {
                Log.writelog(e);
            }
        }
    }

    /**
     * Create link of rtf files for linux, KDE and suse specified.
     * 
     */
    private void linuxRtfLink() {
        if (rtfCheckSelected) {
            try {
                // Unlike the MS config, rtffilelink.conf always goes to $install/System, whatever
                // the version.
                IoHelper.copyFile(IoHelper.getResource("rtffilelink.conf"),
                        new FileOutputStream(installPath
                                .concat("/System/rtffilelink.conf")));

                // create KDE link.
                String mimelnkDir;
                String rtfName;

                if (OsVersion.is_suse) {
                    mimelnkDir = "/opt/kde3/share/mimelnk/text";
                    rtfName = "/opt/kde3/share/mimelnk/text/rtf.desktop";
                } else {
                    mimelnkDir = "/usr/share/mimelnk/text";
                    rtfName = "/usr/share/mimelnk/text/rtf.desktop";
                }

                // Follows the same pattern as the MS links: an existing rtf.desktop is backed up
                // as $install/Mimelnk/zz-rtf.desktop and then overwritten.
                if (new File(mimelnkDir).isDirectory()) {
                    if (new File(rtfName).exists()) {
                        IoHelper.copyFile(rtfName, installPath
                                .concat("/Mimelnk/zz-rtf.desktop"));
                    }
                    IoHelper.copyFile(installPath
                            .concat("/Mimelnk/rtf.desktop"), rtfName);
                }
            } catch (Exception e) {
                Log.writelog(e);
            }
        }
    }

    /**
     * Install or uninstall the file association by Associate.exe.
     * 
     * @param command the Associate.exe path under the native directory
     */
    private void windowsEioFileLink(boolean bEioFileLinked, String command) {
        // The two-slot array is handed to FileExecutor.executeCommand and is not read afterwards.
        String[] output = new String[2];

        FileExecutor fe = new FileExecutor();
        // Both branches first check that the executable exists and return with a log line if it
        // does not. Only the uninstall branch catches exceptions.
        if (bEioFileLinked) {
            File commandFile = new File(command);
            if (!commandFile.exists()) {
                System.out.println(command + " not exists!");
                Log.writelog(command + " not exitst!");

                return;
            }
            // The executable and its flag are passed as separate arguments, e.g.
            // {"...\native\Associate.exe", "-install"}.
            String[] installParams = new String[] { command, "-install" };
            fe.executeCommand(installParams, output);
        } else {
            try {
                File commandFile = new File(command);
                if (!commandFile.exists()) {
                    System.out.println(command + " not exists!");
                    Log.writelog(command + " not exitst!");

                    return;
                }
                String[] uninstallParams = new String[] { command, "-uninstall" };
                fe.executeCommand(uninstallParams, output);
            } catch (Exception e) {
                Log.writelog(e.getMessage());
            }
        }
    }

    /**
     * @param bInstallFont to discriminate the installation font or uninstall
     * it.
     */
    private void configBidiFonts(boolean bInstallFont) {
        // Uses the same Associate.exe as the file association, with -installfont or -uninstallfont
        // instead.
        String command = DisposeData.getCurrentPath().concat(File.separator)
                .concat("native").concat(File.separator).concat("Associate.exe");
        String[] output = new String[2];
        FileExecutor fe = new FileExecutor();
        
        if (bInstallFont) {
            File commandFile = new File(command);
            if (!commandFile.exists()) {
                System.out.println(command + " not exists!");
                Log.writelog(command + " not exitst!");

                return;
            }
            String[] installParams = new String[] { command, "-installfont" };
            
            fe.executeCommand(installParams, output);
        } else {
            try {
                File commandFile = new File(command);
                if (!commandFile.exists()) {
                    System.out.println(command + " not exists!");
                    Log.writelog(command + " not exitst!");

                    return;
                }
                String[] uninstallParams = new String[] { command, 
                        "-uninstallfont" };
                fe.executeCommand(uninstallParams, output);
            } catch (Exception e) {
                Log.writelog(e.getMessage());
            }
        }   
    }

    /**
     * Set the correspond charse font value to 
     * "HKEY_LOCAL_MACHINE\SOFTWARE\Microsoft\Windows NT\CurrentVersion\FontLink
     * \SystemLink".
     */
    private void setBidiSystemLinkFont() {
        // Joins the font file and font name with a comma, e.g. fontFile x.ttf and fontName Y give
        // "x.ttf,Y".
        String fontValue = idata.getGuiPrefs().fontFile.concat(",").concat(
                idata.getGuiPrefs().fontName);
        
        // The cast requires the local info to be an EIOfficeLocalInfo; any other type throws
        // ClassCastException.
        EIOfficeLocalInfo linfo = (EIOfficeLocalInfo) idata.localInfo;
        // A return value of 1 is logged as success, and anything else as failure.
        if (linfo.getMydll().SetSystemLinkFont(fontValue) == 1) {
            Log.writelog("Set " + fontValue + " to "
                    + "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows NT\\"
                    + "CurrentVersion\\FontLink\\SystemLink Sucessfully!");
        } else {
            Log.writelog("Set " + fontValue + " to "
                    + "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows NT\\"
                    + "CurrentVersion\\FontLink\\SystemLink failed!");
        }
    }

    /**
     * Set or remove the ms office link by EIOMisc.exe.
     * 
     * @param command the EIOMisc.exe path under the native directory
     */
    private void windowsMsFileLink(String command) {
        String[] output = new String[2];

        FileExecutor fe = new FileExecutor();

        // The existence check comes before the flag, so a missing EIOMisc.exe skips both setting
        // and clearing the link.
        File commandFile = new File(command);
        if (!commandFile.exists()) {
            System.out.println(command + " not exists!");
            Log.writelog(command + " not exitst!");

            return;
        }

        // msCheckSelected selects -SetLink during install; fileUnLink clears it to get -UnLink.
        if (msCheckSelected) {
            String[] installParams = new String[] { command, "-SetLink" };
            fe.executeCommand(installParams, output);
        } else {
            String[] uninstallParams = new String[] { command, "-UnLink" };
            fe.executeCommand(uninstallParams, output);
        }
    }

    /**
     * Execute script depend on file linked. The file linkscript will be 
     * uninstall with GUID. After GUID has been uninstalled, file linkscript
     * is not exists in $Install/GUID direcotry, but it exists in the 
     * eioxpack uninstall in /var/eioxpack/guid/GUID direcotry.
     *  
     */
    public void executeScript() {
        // Runs only on Linux, and only when linkscript sits in the current setup directory.
        if (OsVersion.IS_LINUX) {
            try {
                File file = new File(DisposeData.getCurrentPath()
						.concat(File.separator).concat("linkscript"));

                if (file.exists()) {
                    // The script path is joined to sh in one string that exec splits on
                    // whitespace. The call then blocks until the script finishes.
                    Process process = Runtime.getRuntime().exec(
                            "sh " + file.toString());
                    try {
                        process.waitFor();
                    } catch (InterruptedException e) {
                        // An interrupt while waiting is logged, and the method returns without
                        // waiting any longer.
                        Log.writelog(e.getMessage());
                    }
                }

            } catch (IOException e) {
                Log.writelog(e);
            }
        }
    }  


    /**
     * Install the file association by FileAssociate from fileAssociate.jar.
     */
    private void replaceStrForFileLink() {
        // The URL is file: followed by the jar path, e.g. an install path /opt/app gives
        // file:/opt/app/Mimelnk/fileAssociate.jar.
        String clName = "file:".concat(installPath
                .concat("/Mimelnk/fileAssociate.jar"));

        try {
			boolean isUOF = false;
            // isUOF is true when the app version string contains ZH or JA anywhere, for example a
            // version ending in ZH.
            if (idata.getAppVersion().contains("ZH")
                    || idata.getAppVersion().contains("JA")) {
                // only zh or JA should be process with uof format.
                isUOF = true;
            }

            // A new class loader over this one jar loads the class named FileAssociate, with the
            // system class loader as its parent.
            URLClassLoader cl = new URLClassLoader(new URL[] { new URL(clName) });
            Class classToBeRun = cl.loadClass("FileAssociate");

            // installLink is looked up with three primitive boolean parameters. The flags are
            // boxed for invoke and passed in the order ms, rtf, UOF.
            Method method = classToBeRun.getMethod("installLink", 
                    new Class[] { boolean.class, boolean.class, boolean.class });
            method.invoke("installLink", new Object[] { msCheckSelected,
				rtfCheckSelected, isUOF });
            // Closing releases the jar; this step is skipped when any earlier step throws.
            cl.close();
        } catch (Exception e) {
            // Every failure, from a missing jar to an error inside installLink, ends in this same
            // generic log line.
            Log.writelog("installing when file associate, yield exception");
        }
    }

    /**
     * Copy native files to GUID directory, then got them by eioxpack when 
     * uninstall operation.
     * 
     */
    public void copyNativeFiles() {
        // Fills the uninstall directory named by the EIOXPACK_INFO_DIR variable with the launcher
        // and native files.
        String nativeDir = DisposeData.getCurrentPath().concat(File.separator)
                .concat("native");

        // copy setup.exe, native, setup.sh to GUID directory;
        if (OsVersion.IS_WINDOWS) {
            File srcFile = new File(nativeDir);
            Log.writelog("begin to copy native files to GUID directory!");
            File dstFile = new File(idata.getVariable("EIOXPACK_INFO_DIR"),
                    "native");
            // mkdir creates only the last level, so the info directory must already exist. On
            // failure the method returns before copying setup, setup.sh or eins.dll.
            if (!dstFile.exists() && !dstFile.mkdir()) {
                Log.writelog("create dir " + dstFile.getAbsolutePath()
                        + "failed!");
                return;
            }
            IoHelper.copyDir(srcFile, dstFile);
        }

        // The setup launcher is setup.exe on Windows and setup elsewhere. It is copied with mode
        // 755, and only when present.
        String setup = OsVersion.IS_WINDOWS ? "setup.exe" : "setup";
        File setupFrom = new File(DisposeData.getCurrentPath(), setup);
        File setupTo = new File(idata.getVariable("EIOXPACK_INFO_DIR"), setup);
        try {
            if (setupFrom.exists()) {
                IoHelper.copyFile(setupFrom, setupTo, "755");
            }
        } catch (IOException e1) {
            Log.writelog(e1);
        }

        File scriptFrom = new File(DisposeData.getCurrentPath(), "setup.sh");
        File scriptTo = new File(idata.getVariable("EIOXPACK_INFO_DIR"),
                "setup.sh");
        try {
            // setup.sh is copied only on Linux, and only when present.
            if (OsVersion.IS_LINUX) {
                if (scriptFrom.exists()) {
                    IoHelper.copyFile(scriptFrom, scriptTo, "755");
                }
            }
        } catch (IOException e1) {
            Log.writelog(e1);
        }

        if (OsVersion.IS_WINDOWS) {
            // copy eins.dll to the parent of the GUID directory.
            File eioXpack = (new File(idata.getVariable("EIOXPACK_INFO_DIR")))
                    .getParentFile();
            // eins.dll goes one level above the info directory, e.g. an info directory X\GUID
            // gives X\eins.dll. A copy failure is only logged.
            File einsDllFrom = new File(nativeDir, "eins.dll");
            File einsDllTo = new File(eioXpack.getAbsolutePath(), "eins.dll");
            try {
                IoHelper.copyFile(einsDllFrom, einsDllTo);
            } catch (IOException e) {
                Log.writelog(e);
            }
        }
    }

    /**
     *Copy instdata to GUID directory for uninstalling.
     * 
     */
    public void copyInstDataToGUID() {
        // Copies the whole instdata directory from the setup location into the info directory; no
        // existence check is made here.
        File instDataFrom = new File(DisposeData.getCurrentPath(), 
                "instdata");
        File instDataTo = new File(idata.getVariable("EIOXPACK_INFO_DIR"),
                "instdata");

        IoHelper.copyDir(instDataFrom, instDataTo);
    }

    /**
     * Copy linkscript to GUID directory for undoing link operation.
     * 
     */
    public void copyScriptToGUID() {
        try {
            // Runs on non-Windows systems only, and linkscript is copied only when it is present
            // in the setup directory.
            if (!OsVersion.IS_WINDOWS) {
                File scriptFrom = new File(DisposeData.getCurrentPath()
                        .concat(File.separator).concat("linkscript"));
                if (scriptFrom.exists()) {
                    File scriptTo = new File(idata
                            .getVariable("EIOXPACK_INFO_DIR").concat(
                                    File.separator).concat("linkscript"));
                    if (scriptFrom.exists()) {
                        IoHelper.copyFile(scriptFrom, scriptTo);
                    }
                }
            }
        } catch (IOException e) {
            Log.writelog(e);
        }
    }

    /**
     * Copy InstallInfo.ini to GUID directory for undoing install operation.
     * 
     */
    public void copyInstallInfoToGUID() {
        try {
            // InstallInfo.ini is optional, and the copy is skipped when the setup directory lacks
            // it.
            File scriptFrom = new File(DisposeData.getCurrentPath()
                    .concat(File.separator).concat("InstallInfo.ini"));
            if (scriptFrom.exists()) {
                File scriptTo = new File(idata
                        .getVariable("EIOXPACK_INFO_DIR").concat(
                                File.separator).concat("InstallInfo.ini"));
                IoHelper.copyFile(scriptFrom, scriptTo);
            }
        } catch (IOException e) {
            Log.writelog(e);
        }
    }

    /**
     * Copy start.jpg/start.bmp and picture.jpg to $Install/System.
     * 
     */
    public void copyPicToInstallPath() {
        try {
            File startPic;
            File picTo;

            // The start picture is a BMP on Windows and a JPG elsewhere, while picture.jpg is
            // copied on every system. Each goes into $install/System only when present.
            if (OsVersion.IS_WINDOWS) {
                startPic = new File(DisposeData.getCurrentPath()
                        .concat(File.separator).concat("start.bmp"));
                picTo = new File(installPath.concat(File.separator).concat(
                        "System").concat(File.separator).concat("start.bmp"));
            } else {
                startPic = new File(DisposeData.getCurrentPath()
                        .concat(File.separator).concat("start.jpg"));
                picTo = new File(installPath.concat(File.separator).concat(
                        "System").concat(File.separator).concat("start.jpg"));
            }
            if (startPic.exists()) {
                IoHelper.copyFile(startPic, picTo);
            }

            startPic = new File(DisposeData.getCurrentPath()
                    .concat(File.separator).concat("picture.jpg"));
            if (startPic.exists()) {
                IoHelper.copyFile(startPic, new File(installPath.concat(
                        File.separator).concat("System").concat(File.separator)
                        .concat("picture.jpg")));
            }
        } catch (IOException e) {
            // A failed first copy also skips picture.jpg.
            Log.writelog(e);
        }
    }

    /**
     * Recursively sets mode 755 on $install/Jre when it exists, then waits for chmod to finish.
     * Any exception from starting or waiting on the process is logged.
     */
    public void changeFilePermissions() {
    	try {
			File jre = new File(installPath.concat(File.separator).concat("Jre"));

			if (jre.exists()) {
				// The Jre path reaches chmod as one argument, spaces and all.
				Process process = Runtime.getRuntime().exec(new String[] { "chmod", "-R", "755", jre.getPath() });
				process.waitFor();
			}

        } catch (Exception e) {
            Log.writelog(e);
        }
	}


    /**
     * Replace str for cups.
     */
    private void replaceStrForCups() {
        try {  
            // Comments out the CUPS socket Listen line in /etc/cups/cupsd.conf, e.g. "Listen
            // /var/run/cups/cups.sock" becomes "#Listen /var/run/cups/cups.sock".
            File cupsFile = new File("/etc/cups/cupsd.conf");
            String beReplaceString = "Listen /var/run/cups/cups.sock";

            if (cupsFile.exists()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        new FileInputStream(cupsFile)));
                StringBuffer sb = new StringBuffer();
                String l;
                // readLine drops line terminators and each line is ended again with \n, so CRLF
                // endings become LF and the text always ends in a newline.
                while ((l = in.readLine()) != null) {
                    sb.append(l);
                    sb.append("\n");
                }
                in.close();

                String txt = sb.toString();
                if (txt.contains(beReplaceString)) {
                    // If a commented copy already exists, nothing is replaced, so a second run
                    // cannot produce ##Listen lines.
                    if (!txt.contains("#".concat(beReplaceString))) {
                        txt = txt.replaceAll(beReplaceString, "#"
                                .concat(beReplaceString));
                    }
                }

                // The file is rewritten whenever it exists, even when the text did not change,
                // using the default charset.
                BufferedWriter out = new BufferedWriter(
                        new OutputStreamWriter(new FileOutputStream(cupsFile)));
                out.write(txt);
                out.close();
            }
        } catch (IOException e1) {
            Log.writelog(e1);
        }
    }

    /**
     * This method is to build the personal tag.
     * 
     * @return the personal tag, in format of: L[Release_name]_[10 digits]
     */
    private String buildPersonTag() {
    	String str = "";
    	String id = "";
    	// A default-locale NumberFormat formats each random int, and only the last character of
    	// each result is kept.
    	NumberFormat form = NumberFormat.getInstance();
    	Random r = new Random();

        // For example, nextInt() returning -1234567 formats as -1,234,567 in an English locale and
        // contributes 7. Ten rounds give a ten-character id.
        for (int i = 0; i < 10; i++) {
            str = form.format(r.nextInt());
            id += str.substring(str.length() - 1);
        }

        String releaseName = OsVersion.getReleaseName();

        // The result is L, the release name, an underscore and the id, e.g. L + name + _ +
        // 7305182946.
        return "L".concat(releaseName).concat("_").concat(id);
    }
}
