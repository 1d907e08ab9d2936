/*
 * Uninstalls a product on a background thread. It reads the dispose log XML in the installed GUID
 * directory into the shared DisposeData, then deletes the logged files while reporting progress to
 * the handler. It then reverts desktop links and configuration, removes the GUID directory and the
 * empty install directories, and checks for a setup program to choose the next mode.
 * loadDisposeLogPacksList must fill the DisposeData's log fields before
 * IoHelper.getDisposeLogFilesList reads them. An exception that reaches the outer catch in run is
 * only printed, and every later step, including stopAction, is skipped.
 */
package emo.inl.eioxpack.dispose;

import common.appsole.DelEioOtherFile;
import common.appsole.ILocalInfo;
import common.appsole.PreFinishConfig;
import common.data.DisposeData;
import common.data.I18nResource;
import common.data.Pack;
import common.data.SharedAttr;
import common.ui.AbstractUIProgressHandler;
import common.util.IoHelper;
import common.util.Log;
import common.util.OsVersion;
import common.util.XMLParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.n3.nanoxml.XMLElement;

/**
 * 
 * 卸载线程
 */
class AutoUninstallerThread extends Thread {

	private AbstractUIProgressHandler handler; // 处理器

	private I18nResource langpack; // 语言包

	private DisposeData disposedata; // 安装数据结构

	private ILocalInfo linfo;
	
	private String installedGuidPath; //安装路径

	private String installedPath;
	
	/**
	 * 带参构造函数 <br>
	 * @param handler 处理器
	 * @param langpack 语言包
	 * @param disposedata 安装数据结构
	 */
	public AutoUninstallerThread(AbstractUIProgressHandler handler,
			I18nResource langpack, DisposeData disposedata) {
		super();

		this.handler = handler;
		this.langpack = langpack;
		this.disposedata = disposedata;
	}

	@Override
	public void run() {
		try {
			// The same local info object is used by every later step, so building paths on it also
			// updates disposedata.localInfo.
			linfo = disposedata.localInfo;
			// The installed path is built here; the guid path was built when the dispose data was loaded.
			linfo.buildInstalledPath();
			installedPath = linfo.getInstalledPath();
		 
			installedGuidPath = linfo.getEioXpackGuidPath();
			
			// 更新disposdata
			this.loadDisposeLogPacksList(disposedata, installedGuidPath.concat(
					File.separator).concat("disposelog.xml"));
			
			// The number of logged files becomes the progress total passed to startAction.
			ArrayList files = IoHelper.getDisposeLogFilesList(disposedata);
			handler.startAction("destroy", files.size());
			// 处理一些私有文件
			DelEioOtherFile.handleGnomePref(disposedata);
			// do uninstall work
			IoHelper.delDisposeLogPacks(handler, files);

			// 处理桌面连接
			DelEioOtherFile.handleDesktopLink(disposedata);
			
			int appType = disposedata.localInfo.getAppType();
			// Undoing the finish-time configuration applies only to the EIOFFICE and EIOPERSON app
			// types; other types skip it.
			if ((appType == SharedAttr.EIOFFICE || appType == SharedAttr.EIOPERSON)) {
				// 撤销安装完成时的配置
				PreFinishConfig pfc = new PreFinishConfig(disposedata);
				pfc.undoPreFinishConfig();
			} 

			// EIOXpackGUID path
			IoHelper.deltree(new File(installedGuidPath), null);

			// EIOffice jar Path 卸载目录
			File dir = new File(installedPath);
			// This inner try lets a failure while deleting extra files or empty directories still
			// reach the setup check and stopAction.
			try {
				
				// 删除新建的一些文件mime.types等
				DelEioOtherFile.delFile(disposedata);
				// 清空空目录
				IoHelper.cleanupEmptyDirs(dir, null);
				
			} catch (Exception e3) {
				e3.printStackTrace();
			}

			// 在卸载完成之后更新disposedata中的各种数据信息
			linfo.buildInstalledSource();
			String setup = OsVersion.IS_WINDOWS ? "setup.exe" : "setup";
			File setupFile = new File(disposedata.getVariable("EIOXPACK_INFO_DIR").concat(File.separator).concat(setup));
			// Without a setup program, both new-install and auto-uninstall modes are switched on;
			// with one, only new-install mode is cleared and auto-uninstall mode is left
			// unchanged.
			if (!setupFile.exists()) {
				disposedata.setNewInstallMode(true);
				disposedata.setAutoUninstallMode(true);
			} else {
				disposedata.setNewInstallMode(false);
			}
			handler.stopAction();
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * Copies Config/EIOKey.store from the install path to the user's home directory. installedPath
	 * is null until run has set it, so calling this earlier throws NullPointerException.
	 */
	private void cdKeyBak() {
		File eiokeyPath = new File(installedPath.concat(File.separator)
				.concat("Config").concat(File.separator)
				.concat("EIOKey.store"));
		if (eiokeyPath.exists()) {
			try {
				IoHelper.copyFile(eiokeyPath, new File(System.getProperty(
						"user.home").concat(File.separator).concat(
						"EIOKey.store")));
			} catch (IOException e) {
				Log.writelog(e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Parses the log's pack elements in order. Each id goes into the id list and is mapped to its
	 * sid and its file-name list. The id is also mapped to its Pack when found in availablePacks,
	 * and that pack's nbytes is added to the total. A missing or unwritable log, or any parse
	 * exception, exits the JVM with -1. The disposedata fields are replaced only after every pack
	 * has been read. A duplicate id is listed twice, the maps keep its last entry, and the size is
	 * counted once per occurrence.
	 */
	public void loadDisposeLogPacksList(DisposeData disposedata, String log) {
		// 解析打包日志
		List disposeLogPacksIdList = new ArrayList();
		Map disposeLogPacksSidMap = new HashMap();
		Map disposeLogPacksFilesMap = new HashMap();
		Map disposeLogIdPacksMap = new HashMap();
		XMLParser parser;
		XMLElement root;
		int disposedPacksSize = 0;
		File logFile = new File(log);
		if (logFile.exists() && logFile.canWrite()) {
			parser = new XMLParser(log);
		} else {
			System.out.println("Can not parse ".concat(log));
			System.exit(-1);
			return;
		}

		try {
			// 依次解析每个包
			root = parser.getXMLTree("packs");
			Iterator iter = root.getChildrenNamed("pack").iterator();
			while (iter.hasNext()) {
				XMLElement packXML = (XMLElement) iter.next();
				String id = packXML.getAttribute("id");
				disposeLogPacksIdList.add(id);
				String sid = packXML.getAttribute("sid");
				disposeLogPacksSidMap.put(id, sid);
				// 通过 id 在 instadata 找到对应的 pack
				int index;
				if ((index = disposedata.findPacksListIndexWithId(
						disposedata.availablePacks, id)) != -1) {
					Pack pack = (Pack) disposedata.availablePacks.get(index);
					// For example, logged packs of 100 and 250 bytes give disposedPacksSize 350,
					// while an id missing from availablePacks adds nothing.
					disposedPacksSize += pack.nbytes;
					disposeLogIdPacksMap.put(id, pack);
				} else {
					System.out
							.println("Can not find pack in instdata, id: "
									+ id + " ignore!");
				}
				Iterator it = packXML.getChildrenNamed("file").iterator();
				List installedPackFile = new ArrayList();
				while (it.hasNext()) {
					XMLElement file = (XMLElement) it.next();
					String name = file.getAttribute("name");
					installedPackFile.add(name);
				}
				disposeLogPacksFilesMap.put(id, installedPackFile);

			}

			// 设置已经安装的包
			disposedata.disposeLogPacksIdList = disposeLogPacksIdList;
			disposedata.disposeLogPacksSidMap = disposeLogPacksSidMap;
			disposedata.disposeLogPacksFilesMap = disposeLogPacksFilesMap;
			disposedata.disposeLogIdPacksMap = disposeLogIdPacksMap;
			disposedata.disposedPacksSize = disposedPacksSize;

			disposeLogPacksIdList = null;
			disposeLogPacksFilesMap = null;
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(-1);
		}
	}
}
