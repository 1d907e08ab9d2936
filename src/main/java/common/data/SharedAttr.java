/*
 * Constants shared across the installer: socket ports, mode codes, panel group names, file and jar
 * names, a library name and product flags. Mode codes 1 to 3 (modify, repair, delete) and 4 to 6
 * (typical, minimal, custom) share one int range without overlap, matching the switches in
 * DisposeData. disposeMode is the only mutable field and is global static state. LINE_SEPARATOR
 * and SYSTEM_LOCALE read system properties once, when the class is initialized. SYSTEM_LOCALE
 * joins language and country, for example "en_US".
 */
package common.data;

/**
 * 
 * 此类中保存了一些安装程序的共有属性
 * 
 */
public class SharedAttr {
	/**EIOFFICE的监听socket端口号
	 */
	public static final int EIOFFICE_SOCKET_PORT = 13515;
	
	/** EIOREADER的监听socket端口号
	 */
	public static final int EIOREADER_SOCKET_PORT = 13519;
	
	/** EIOPERSON的监听socket端口号
	 */
	public static final int EIOPERSON_SOCKET_PORT = 13528;
	
	/** 修改安装 */
	public static final int DISPOSE_MODE_MODIFY = 1;

	/** 修复安装 */
	public static final int DISPOSE_MODE_REPAIR = 2;

	/** 删除安装 */
	public static final int DISPOSE_MODE_DELETE = 3;

	/** 新安装－－典型安装 */
	public static final int NEW_INSTALL_TYPICAL_MODE = 4;

	/** 新安装－－最小安装 */
	public static final int NEW_INSTALL_MINIMAL_MODE = 5;

	/** 新安装－－自定义安装 */
	public static final int NEW_INSTALL_CUSTOM_MODE = 6;

	/**表示要进行的安装/卸载类型的整型常量（<%= DISPOSE_MODE_MODIFY %>,<%= DISPOSE_MODE_REPAIR %>,<%= DISPOSE_MODE_DELETE %>）  */
	public static int disposeMode;

	/**
	 * 用来识别新安装面板组的名字
	 */
	public static final String NEW_INSTALL_PANEL_GROUP_NAME = "newinstallpanels";

	/**
	 * 用来识别修改／删除安装面板组的名字
	 */
	public static final String MODIFY_DELETE_PANEL_GROUP_NAME = "modifydeletepanels";

	/** 用来存储每平台独立的"line.separator", 其值与JVM在当前机器上的"line.separator"值相同	 */
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/** the path to the core jar */
	public static final String CORE_JAR_SUBPATH = "lib/core.jar";

	/** the name of the primary jar */
	public static final String DISPOSE_PRIMARY_JAR_NAME = "dispose.jar";

	/** 安装日志文件名	 */
	public static final String DISPOSE_LOG_NAME = "disposelog.xml";

	public static final String INSTDATA = "instdata";

	public static final String INSTDATA_INFO = "instdata.info";

	public static final String GUI_LANG_INFO = "guidata.info";

	public static final String DISPOSE_INFO = "dispose.info";

	public static final String I18N_RESOURCES = "i18nresources";

	/** 系统默认的locale名(语言_国家) */
	public static final String SYSTEM_LOCALE = System.getProperty("user.language") + "_"
			+ System.getProperty("user.country");
	
	public static final String LINUX_EVERMORE_INFO_DIR = "/etc/Brightvale";
	
	public static final String SHELL_LINK_LIB_NAME = "ShellLinkJni";

	public static final int JRE_SIZE = 81600252;
	
	/* 产品标识位
	 * 1: EIOffice, 2: EIOReader, 4: EIOPerson, 8: ScienceStar
	 */
	public static final int EIOFFICE = 1; 
	/**
	 * Each flag is a distinct power of two, so flags combine with |: 1 | 4 = 5, and 5 & 2 == 0
	 * shows that flag 2 is absent.
	 */
	public static final int EIOREADER = 2; 
	public static final int EIOPERSON = 4; 
	public static final int SCIENCESTAR = 8; 
}
