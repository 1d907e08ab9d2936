/*
 * Graphical variant of the shared install data. It adds GUI preferences, held only once a caller
 * sets them and otherwise null, plus a language pack name list and a button highlight color. The
 * color starts as light grey RGB 230,230,230.
 */
package common.data;

import java.awt.Color;
import java.util.List;

/**
 * 
 * DisposeData类的实现类,<br> * 一般用来存储图形安装所需要共享的数据
 */
public class GUIDisposeData extends DisposeData {
	/** 语言包文件名	 */
	private List langpackNameList;

	/**  按钮高亮颜色	 */
	private Color buttonsHColor = new Color(230, 230, 230);

	/** 图形界面首选项	 */
	private GUIPrefs guiPrefs;

	public GUIDisposeData() {
		super();
	}

	public Color getButtonsHColor() {
		return buttonsHColor;
	}

	public void setButtonsHColor(Color buttonsHColor) {
		this.buttonsHColor = buttonsHColor;
	}

	public GUIPrefs getGuiPrefs() {
		return guiPrefs;
	}

	public void setGuiPrefs(GUIPrefs guiPrefs) {
		this.guiPrefs = guiPrefs;
	}

	public List getLangpackNameList() {
		return langpackNameList;
	}

	public void setLangpackNameList(List langpackNameList) {
		this.langpackNameList = langpackNameList;
	}

}
