/*
 * Holds the state that installer or uninstaller panels and back-end steps share: pack lists,
 * variables, attributes, the panel list and the current panel index. Subclasses decide whether GUI
 * preferences exist. Each construction recomputes the static bin path from where the concrete
 * class was loaded. The mode methods refill selectedPacks, either from availablePacks filtered by
 * an id list for a new install, or from the disposal log maps for modify and repair.
 * writeDisposeLogPacksFile saves those log maps as disposelog.xml.
 */
package common.data;

import common.appsole.ILocalInfo;
import common.system.Housekeeper;
import common.util.IoHelper;
import common.util.OsVersion;

import emo.inl.eioxpack.gui.EioxPanel;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.n3.nanoxml.XMLElement;
import net.n3.nanoxml.XMLWriter;

/**
 * 
 * 此类中保存前台与后台各类,各界面面板共享的一些信息
 *
 */
public abstract class DisposeData {
	/*===== Custom Actions related data =====*/

	public static final String[] CUSTOM_ACTION_TYPES = new String[] { "/installerListeners", "/uninstallerListeners",
			"/uninstallerLibs", "/uninstallerJars" };

	/**
	 * Indices into CUSTOM_ACTION_TYPES; for example UNINSTALLER_LIBS_INDEX 2 selects
	 * "/uninstallerLibs".
	 */
	public static final int INSTALLER_LISTENER_INDEX = 0;

	public static final int UNINSTALLER_LISTENER_INDEX = 1;

	public static final int UNINSTALLER_LIBS_INDEX = 2;

	public static final int UNINSTALLER_JARS_INDEX = 3;
	
	private boolean isNewInstallMode = true;

	private boolean isAutoUninstallMode = false;

	/**计算bin目录的绝对路径	 */
	private static String currentPath;

	/** 用来具体描述每一个安装步骤的信息,比如要安装文件注册表信息 等等	 */
	protected Map attributes;

	/** 选定的安装界面显示的语言包名	 */
	public String localeName;

	/**
	 * i18n资源，相当于其他部分i18n资源的并集
	 */
	public I18nResource langpackMap;

	/** 包含了此安装/卸载包所有的Pack	 */
	public List allPacks;

	/**
	 *  可供选择的Pack
	 */
	public List availablePacks;

	/** 选择的Pack对象(经过操作系统过滤掉不支持的Packs) */
	public List selectedPacks;

	/** Typical模式下默认安装的Pack的id List	 */
	public List typicalPacksIdList;

	/** Minimum模式下默认安装的Pack的id List	 */
	public List minimumPacksIdList;

	/** 记录安装时所选择的Pack的id List	 */
	public List disposeLogPacksIdList;

	/** 记录安装时所选择的Pack的sid Map	 */
	public Map disposeLogPacksSidMap = new HashMap();

	/** 记录安装时所选择的Pack的size 	 */
	public int disposedPacksSize;

	/** All the packs available (id,sid pairs) */
	public Map allPacksSidMap = new HashMap();

	/** 记录安装时所选择的Pack将要安装的文件Map  */
	public Map disposeLogPacksFilesMap;

	/** 记录当前安装所选择的Pack id与Pack对象Map,在修改时需要这样一个只包含所选择Pack的Map */
	public Map disposeLogIdPacksMap;

	/**
	 *  针对部分Packs模式下需要卸载的Packs id List 
	 */
	public List uninstallPacksIdforModify;

	/** 安装各面板的List */
	public List panels;

	/** 包含用户所选择安装的有关信息 */
	public Info info;

	/** List of variables key-value pairs */
	public Properties variables;
	
	public List newInsTypePanelList;

	public List repModDelTypePanelList;

	public List customDataList;

	/** 存放当前用户本机信息 */
	public ILocalInfo localInfo;

	/** 当前处于第几个Panel面板	 */
	public int curPanelNumber;

	/** 控制是否可以关闭 */
	public boolean bCanClose = true;

	public boolean isBeingDispose = false;

	/** 表示当前是否在完成面板 */
	public boolean isFinishPanel = false;

	public boolean installSuccess = true;

	public XMLElement xmlData;

	public Map customData;

	public boolean msCheckSelected = false;

	public boolean rtfCheckSelected = false;

	public boolean shortcutsCheckSelected = false;

	/**
	 * Only the lists and maps built here start non-null; variables, the pack id lists and the
	 * disposal log maps stay null until a caller assigns them.
	 */
	public DisposeData() {
		availablePacks = new ArrayList();
		selectedPacks = new ArrayList();
		panels = new ArrayList();
		xmlData = new XMLElement("Installation");
		attributes = new HashMap();
		customData = new HashMap();
		buildCurrentPath();
	}

	public Properties getVariables() {
		return variables;
	}

	/**
	 * variables is not created by this class, so it must be assigned before any variable accessor,
	 * including the install path and version helpers, is used.
	 */
	public void setVariable(String var, String val) {
		variables.setProperty(var, val);
	}

	public String getVariable(String var) {
		return variables.getProperty(var);
	}

	/**
	 * Stored as the INSTALL_PATH variable, so it is also visible through getVariables.
	 */
	public void setInstallPath(String path) {
		setVariable("INSTALL_PATH", path);
	}

	public String getInstallPath() {
		return getVariable("INSTALL_PATH");
	}

	public void setAppVersion(String version) {
		setVariable("APP_VER", version);
	}

	public String getAppVersion() {
		return getVariable("APP_VER");
	}

	public abstract GUIPrefs getGuiPrefs();

	/**
	 * @return  the prePanel; 即当前面板的前一个面板
	 */
	public EioxPanel getPrePanel() {
		// Reads index curPanelNumber - 1, so on panel 3 it returns panels.get(2); curPanelNumber
		// must be at least 1.
		return (EioxPanel) panels.get(curPanelNumber - 1);
	}

	/**
	 * Same lookup as getPrePanel, but cast to the bidi panel class, so the stored panel must be of
	 * that type.
	 */
	public emo.inl.eioxpack.gui.bidipanels.EioxPanel getBidiPrePanel() {
		return (emo.inl.eioxpack.gui.bidipanels.EioxPanel) panels.get(curPanelNumber - 1);
	}

	/**
	 * 用来具体描述每一个安装步骤的信息,比如要安装文件注册表信息
	 */
	public Object getAttribute(String attr) {
		return attributes.get(attr);
	}

	/**
	 * A null value removes the key, so getAttribute then returns null just as for a key never set.
	 */
	public void setAttribute(String attr, Object val) {
		if (val == null)
			attributes.remove(attr);
		else
			attributes.put(attr, val);
	}

	public boolean isNewInstallMode() {
		return isNewInstallMode;
	}

	public void setNewInstallMode(boolean isNewInstallMode) {
		this.isNewInstallMode = isNewInstallMode;
	}

	public boolean isAutoUninstallMode() {
		return isAutoUninstallMode;
	}

	public void setAutoUninstallMode(boolean isAutoUninstallMode) {
		this.isAutoUninstallMode = isAutoUninstallMode;
	}
	/**
	 * 根据安装过程中选定的模式（典型、最小、自定义）设置默认安装list
	 * @param newInstallMode 典型，最小，自定义中选的一种
	 */
	public void configSelectedPacksForNewType(int newInstallMode) {
		// Only the typical and minimal modes change the selection; the custom mode or any other
		// value leaves selectedPacks untouched. The id list only filters, so order follows
		// availablePacks: available [a,b,c] with typical ids [c,a] gives selected [a,c].
		switch (newInstallMode) {
		case SharedAttr.NEW_INSTALL_TYPICAL_MODE:
			selectedPacks.clear();
			for (Iterator it = availablePacks.iterator(); it.hasNext();) {
				Pack pack = (Pack) it.next();
				String id = pack.id;
				if (typicalPacksIdList.contains(id)) {
					selectedPacks.add(pack);
				}
			}
			break;
		case SharedAttr.NEW_INSTALL_MINIMAL_MODE:
			selectedPacks.clear();
			for (Iterator it = availablePacks.iterator(); it.hasNext();) {
				Pack pack = (Pack) it.next();
				String id = pack.id;
				if (minimumPacksIdList.contains(id)) {
					selectedPacks.add(pack);
				}
			}
			break;
		}
	}

	/**
	 * 根据id查找一个package在packs列表中的索引
	 * @param packsList 所查找的packs的列表
	 * @param id 包的id
	 * @return 包在list中的索引
	 */
	public int findPacksListIndexWithId(List packsList, String id) {
		// Matches on id, then returns indexOf(pack), which is the first index whose element equals
		// that pack; -1 when no id matches.
		for (Iterator it = packsList.iterator(); it.hasNext();) {
			Pack pack = (Pack) it.next();
			if (pack.id.equals(id)) {
				return packsList.indexOf(pack);
			}
		}
		return -1;
	}

	/**
	 * 在修改、修复、删除模式下修改packs的安装选项
	 * @param modifyMode 三种模式中的一种
	 */
	public void configPacksForModifyType(int modifyMode) {
		// In modify mode, logged packs that are still selected and not minimum are removed from
		// selectedPacks, and logged non-minimum packs that are no longer selected go to
		// uninstallPacksIdforModify. Minimum packs are never queued for uninstall. With logged
		// [a,b], selected [a,c] and no minimum packs, the result is selected [c] and uninstall
		// [b]. The uninstall list is created on first need and is not cleared here.
		switch (modifyMode) {
		/*修改模式*/
		case SharedAttr.DISPOSE_MODE_MODIFY:
			for (Iterator idIt = disposeLogPacksIdList.iterator(); idIt.hasNext();) {
				String id = (String) idIt.next();
				Pack pack = (Pack) disposeLogIdPacksMap.get(id);
				if (selectedPacks.contains(pack) && !pack.minimum) {
					selectedPacks.remove(pack);
				} else {
					if (this.uninstallPacksIdforModify == null)
						this.uninstallPacksIdforModify = new ArrayList();
					if (!pack.minimum) {
						this.uninstallPacksIdforModify.add(pack.id);
					}
				}
			}
			break;
		/*修复模式*/
		case SharedAttr.DISPOSE_MODE_REPAIR:
			if (selectedPacks == null) {
				selectedPacks = new ArrayList();
			} else {
				selectedPacks.clear();
			}
			// Repair rebuilds the selection in log order from disposeLogIdPacksMap; a logged id
			// with no map entry adds null.
			for (Iterator idIt = disposeLogPacksIdList.iterator(); idIt.hasNext();) {
				String id = (String) idIt.next();
				Pack pack = (Pack) disposeLogIdPacksMap.get(id);
				selectedPacks.add(pack);
			}
			break;
		/*删除模式,不需要任何操作*/
		case SharedAttr.DISPOSE_MODE_DELETE:
			break;
		default:
			break;
		}
	}

	/**
	 * 建立当前应用程序工作目录路径(bin目录)
	 *
	 */
	private void buildCurrentPath() {
		String className = this.getClass().getName();
		// This keeps the simple name, e.g. common.data.GUIDisposeData becomes GUIDisposeData.class.
		int pos = className.lastIndexOf('.');
		className = className.substring(pos + 1) + ".class";
		// A relative resource name resolves against the class's own package, so the simple name
		// finds this class's own .class file.
		String path = this.getClass().getResource(className).toString();
		boolean bIsJar = path.indexOf("jar:file:", 0) != -1;
		// Jar case: "jar:file:/opt/app/lib/x.jar!/common/data/X.class" becomes
		// "/opt/app/lib/x.jar" at the last '!', then "/opt/app/lib" at the last '/'. This gives
		// the directory that holds the jar.
		if (bIsJar) {
			path = path.substring("jar:file:".length());
			int endIndex = path.lastIndexOf('!');
			path = path.substring(0, endIndex);
			endIndex = path.lastIndexOf('/');
			path = path.substring(0, endIndex);
		} else {
			// Directory case: "file:/opt/app/bin/common/data/X.class" is cut at the last "/bin"
			// and gives "/opt/app/bin".
			path = path.substring("file:".length());
			int lastIndex = path.lastIndexOf("/bin");
			path = path.substring(0, lastIndex).concat("/bin");
		}

		// On Windows the URL path looks like "/C:/app/bin", and dropping the first character gives
		// "C:/app/bin". A path that contains "//" keeps its leading character.
		if (OsVersion.IS_WINDOWS && path.indexOf("//", 0) == -1) {
			path = path.substring(1);
		}
		try {
			// 替换分隔符
			path = IoHelper.fixSeparatorChar(path);
			// 解码URL编码的字符; a '+' in a URL path is itself, not a space
			path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			Housekeeper.getInstance().shutDown(-1);
		}
		// Static field, so every construction overwrites it and all instances share the value from
		// the latest one.
		currentPath = path;
	}

	public static String getCurrentPath() {
		return currentPath;
	}

	/*
	 *  用allPacksSidMap,disposeLogPacksFilesMap这两个Map对象重新生成一份disposelog.xml文件
	 *  重新记录了packsid,Files File name;
	 */
	public void writeDisposeLogPacksFile() {

		// The log goes to the EIOXPACK_INFO_DIR variable plus the separator plus disposelog.xml,
		// so that variable must be set.
		String log = this.variables.getProperty("EIOXPACK_INFO_DIR").concat(File.separator).concat(
				SharedAttr.DISPOSE_LOG_NAME);
		File logFile = new File(log);
		// If the parent directory can't be created, the method prints a message and returns
		// without writing.
		if (!logFile.getParentFile().exists()) {
			if (!logFile.getParentFile().mkdirs()) {
				System.out.println("mkdirs " + this.variables.getProperty("EIOXPACK_INFO_DIR") + " error!");
				return;
			}
		}
		XMLElement root = new XMLElement("packs");
		try {
			// Opened without append, so any earlier log is replaced.
			FileOutputStream fos = new FileOutputStream(new File(log));
			XMLWriter writer = new XMLWriter(fos);
			Object[] ids = this.disposeLogPacksFilesMap.keySet().toArray();
			for (int i = 0; i < ids.length; i++) {
				XMLElement pe = new XMLElement("pack");
				String id = (String) ids[i];
				String sid = (String) this.allPacksSidMap.get(id);
				pe.setAttribute("id", id);
				pe.setAttribute("sid", sid);
				List packFiles = (List) this.disposeLogPacksFilesMap.get(ids[i]);
				for (int j = 0; j < packFiles.size(); j++) {
					XMLElement file = new XMLElement("file");
					String filePath = (String) packFiles.get(j);
					file.setAttribute("name", filePath);
					pe.addChild(file);
				}
				root.addChild(pe);
			}
			writer.write(root);
			fos.close();
			fos.flush();
		} catch (Exception e) {

			// Failures are only printed; the caller gets no signal that the log wasn't written.
			e.printStackTrace();
		}
	}
}
