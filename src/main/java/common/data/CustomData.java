package common.data;

import java.io.Serializable;
import java.util.List;

/**
 * 定制动作: 安装/卸载监听器类, 卸载所需的库和jar
 */
public class CustomData implements Serializable {
	private static final long serialVersionUID = 5504021183571413622L;

	/** 0 installer listener class, 1 uninstaller listener, 2 uninstaller lib, 3 uninstaller jar */
	public int type;

	/** class name of the listener */
	public String listenerName;

	public List contents;

	public List osConstraints;
}
