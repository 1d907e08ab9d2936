package common.data;

import java.io.Serializable;
import java.util.List;

/**
 * 定制动作: 安装/卸载监听器类, 卸载所需的库和jar
 */
public class CustomData implements Serializable {
	private static final long serialVersionUID = 5504021183571413622L;

	public static final int INSTALLER_LISTENER = 0;

	public static final int UNINSTALLER_LISTENER = 1;

	public static final int UNINSTALLER_LIB = 2;

	public static final int UNINSTALLER_JAR = 3;

	/** one of the four types above */
	public int type;

	/** class name of the listener */
	public String listenerName;

	public List contents;

	public List osConstraints;
}
