/*
 * Console variant of the shared install data; it has no GUI preferences, so getGuiPrefs returns
 * null.
 */
package common.data;

/**
 * 
 * DisposeData类的实现类,<br>
 * 一般用来存储控制台安装或卸载中需要共享的信息
 * 
 */
public class ConsoleDisposeData extends DisposeData {

	/** 控制台模式下没有图形界面首选项 */
	public GUIPrefs getGuiPrefs() {
		return null;
	}

}
