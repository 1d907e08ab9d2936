package emo.inl.eioxpack.gui;

import common.data.GUIDisposeData;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.n3.nanoxml.XMLElement;

/**
 * 向导中所有面板的基类
 */
public class EioxPanel extends JPanel {

	public static final int ANSWER_YES = 47;

	public static final int ANSWER_NO = 48;

	protected DisposerFrame parent;

	protected GUIDisposeData idata;

	public EioxPanel(DisposerFrame parent, GUIDisposeData idata) {
		this.parent = parent;
		this.idata = idata;
	}

	/** whether the user may go on to the next panel */
	public boolean isValidated() {
		return true;
	}

	/** called each time the panel is shown */
	public void panelActivate() {
	}

	public void emitError(String title, String error) {
		JOptionPane.showMessageDialog(this, error, title, JOptionPane.ERROR_MESSAGE);
	}

	/** choices is 37, the answers yes and no; gives ANSWER_YES or ANSWER_NO */
	public int askQuestion(String title, String question, int choices) {
		int answer = JOptionPane.showConfirmDialog(this, question, title, JOptionPane.YES_NO_OPTION);
		return answer == JOptionPane.YES_OPTION ? ANSWER_YES : ANSWER_NO;
	}

	/** the langpack string className.subkey */
	public String getI18nStringForClass(String subkey, String className) {
		return parent.langpack.getString(className.concat(".").concat(subkey));
	}

	/** adds what the panel chose to the install record */
	public void makeXMLData(XMLElement panelRoot) {
	}
}
