/*
 * Serializable holder for window size, resizability, right-to-left layout, font settings and
 * look-and-feel maps. The three maps are TreeMaps, so they start empty and iterate in key order.
 */
package common.data;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

/**
 * GUI首选项(比如:字体,界面大小,外观等)
 * 
 */
public class GUIPrefs implements Serializable{

	/**
	 * A fixed serialVersionUID keeps stored instances readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 5196255791574475973L;
	/**  图形界面的大小可以改变当属性值为true时	 */
	public boolean resizable;

	/**  图形界面的宽度	 */
	public int width;

	/**  图形界面的高度	 */
	public int height;

	/**是否使用从右到左方式显示图形界面(比如说使用阿拉伯语和乌尔都语言安装程序时)  */
	public boolean isBidiGui;

	/**  默认字体名称	 */
	public String fontName;

	/**  默认字体文件	 */
	public String fontFile;

	/** 字体所使用的iso3语言名（用以加载相应的字体资源)	 */
	public String fontIso3;

	/**
	 *  外观映射表
	 */
	public Map lookAndFeelMapping = new TreeMap();

	/**
	 * 外观参数表
	 */
	public Map lookAndFeelParams = new TreeMap();

	/**
	 *  修改框架的参数表
	 */
	public Map modifier = new TreeMap();

}
